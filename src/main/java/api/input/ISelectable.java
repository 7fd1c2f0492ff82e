/*
 * Declares an interface with no methods, so implementing it requires nothing.
 */
package api.input;

public interface ISelectable {
}
