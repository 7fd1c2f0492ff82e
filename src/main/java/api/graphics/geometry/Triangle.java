/*
 * Stores three corner points and derives from them a unit normal, the three edges and a
 * point-in-triangle test.
 */
package api.graphics.geometry;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class Triangle {
	private static final float EPSILON = 1e-3f;

	private final Vector3f v0, v1, v2;

	/**
	 * Transform of the mesh the triangle was selected in.
	 */
	public Matrix4f transform;

	public Triangle(Vector3f v0, Vector3f v1, Vector3f v2) {
		this.v0 = v0;
		this.v1 = v1;
		this.v2 = v2;
	}

	public Vector3f getV0() {
		return v0;
	}

	public Vector3f getV1() {
		return v1;
	}

	public Vector3f getV2() {
		return v2;
	}

	/**
	 * The normal follows the winding: swapping v1 and v2 flips its sign. MeshUtils then treats the
	 * triangle as lying in another plane, because the dot product is -1, not 1.
	 */
	public Vector3f getNormal() {
		Vector3f e1 = new Vector3f(v1).sub(v0);
		Vector3f e2 = new Vector3f(v2).sub(v0);
		return e1.cross(e2).normalize();
	}

	public Edge[] getEdges() {
		return new Edge[] { new Edge(v0, v1), new Edge(v1, v2), new Edge(v2, v0) };
	}

	/**
	 * Whether the point lies in the triangle's plane, within its edges.
	 */
	public boolean contains(Vector3f point) {
		Vector3f e1 = new Vector3f(v1).sub(v0);
		Vector3f e2 = new Vector3f(v2).sub(v0);
		Vector3f p = new Vector3f(point).sub(v0);
		Vector3f normal = new Vector3f(e1).cross(e2);
		float area = normal.length();
		// Dividing |p·n| by |n| gives the point's distance from the plane; a zero-area triangle is
		// rejected before that division.
		if (area == 0 || Math.abs(p.dot(normal)) / area > EPSILON)
			return false;
		// barycentric coordinates of the point
		float d11 = e1.dot(e1), d12 = e1.dot(e2), d22 = e2.dot(e2);
		float dp1 = p.dot(e1), dp2 = p.dot(e2);
		float denom = d11 * d22 - d12 * d12;
		// For (0,0,0), (1,0,0), (0,1,0) and the point (0.25,0.25,0): d11=d22=1, d12=0 and
		// dp1=dp2=0.25, so u=v=0.25 and u+v=0.5, which is inside.
		float u = (d22 * dp1 - d12 * dp2) / denom;
		float v = (d11 * dp2 - d12 * dp1) / denom;
		return u >= -EPSILON && v >= -EPSILON && u + v <= 1 + EPSILON;
	}
}
