/*
 * Declares a class whose body is empty, so it has only the implicit default constructor.
 */
package api.input;

public class SWTEventDispatcher {
}
