package api.graphics.geometry;

import org.joml.Vector3f;

/**
 * An edge between two points, equal to the same edge in the other direction.
 */
public class Edge {
	private final Vector3f v0, v1;

	public Edge(Vector3f v0, Vector3f v1) {
		this.v0 = v0;
		this.v1 = v1;
	}

	public Vector3f getV0() {
		return v0;
	}

	public Vector3f getV1() {
		return v1;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Edge))
			return false;
		Edge other = (Edge) obj;
		return (v0.equals(other.v0) && v1.equals(other.v1)) || (v0.equals(other.v1) && v1.equals(other.v0));
	}

	@Override
	public int hashCode() {
		return v0.hashCode() + v1.hashCode();
	}
}
