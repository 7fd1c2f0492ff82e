package api.graphics;

/**
 * Bit flags of the vertex attributes a mesh holds.
 */
public class VertexAttributes {
    public static final int POSITION = 1;
    public static final int NORMAL = 2;
    public static final int TEXCOORDS = 4;
}
