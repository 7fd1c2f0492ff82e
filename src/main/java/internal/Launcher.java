package internal;

public class Launcher {
}
