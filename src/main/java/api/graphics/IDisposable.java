/*
 * Declares one method for objects that release what they hold.
 */
package api.graphics;

public interface IDisposable {
    void dispose();
}
