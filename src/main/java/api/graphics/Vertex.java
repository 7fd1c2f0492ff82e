/*
 * Holds one mesh vertex: a position, a normal and texture coordinates. Each starts at zero, and
 * the setters replace it with the vector passed in.
 */
package api.graphics;

import org.joml.Vector2f;
import org.joml.Vector3f;

public class Vertex {
    private Vector3f position = new Vector3f();
    private Vector3f normal = new Vector3f();
    private Vector2f textCoords = new Vector2f();

    public Vertex() {
    }

    public Vertex(float x, float y, float z) {
        position.set(x, y, z);
    }

    public Vector3f getPosition() {
        // The getters return the stored vectors themselves, so a caller that changes one changes
        // this vertex.
        return position;
    }

    public void setPosition(Vector3f position) {
        this.position = position;
    }

    public Vector3f getNormal() {
        return normal;
    }

    public void setNormal(Vector3f normal) {
        this.normal = normal;
    }

    public Vector2f getTextCoords() {
        return textCoords;
    }

    public void setTextCoords(Vector2f textCoords) {
        this.textCoords = textCoords;
    }
}
