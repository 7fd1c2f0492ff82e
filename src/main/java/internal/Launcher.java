/*
 * Entry point that runs a CanavsTest instance and ignores command-line arguments.
 */
package internal;

public class Launcher {
    public static void main(String[] args) {
        new CanavsTest().run();
    }
}
