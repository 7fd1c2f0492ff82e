/*
 * Abstract base for materials; it adds nothing beyond the dispose contract.
 */
package api.graphics;

public abstract class Material implements IDisposable {
}
