/*
 * Lists three rendering modes by name; no behaviour is attached here.
 */
package api.graphics;

public enum RenderingMode {
    FACETS, EDGES, WIRED_FACETS
}
