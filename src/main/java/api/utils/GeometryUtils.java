package api.utils;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

/*
 * small class for creating basic geometry shapes
 */
public class GeometryUtils {
	
	/**
	 * generates a circular shape
	 * @param center
	 * @param radius
	 * @param segment
	 * @return
	 */
	public static Vector3f[] circle(Vector3f center, float radius, int segment) {
		// One center vertex, then segment rim vertices, then the first rim vertex again to close
		// the fan; segment = 4 gives 6 entries.
		Vector3f[] vertices = new Vector3f[segment + 2];
		
		// to build a circle, take always the same vector up
		Vector3f pointer = new Vector3f(0, 1, 0);
		float angularStep = (float) (2.0f * Math.PI / segment);
		
		// Points are scaled by radius first, then moved to center.
		Matrix4f transform = new Matrix4f().translate(center).scale(radius);
		
		// first vertex is the center point
		Vector4f zero = new Vector4f(0, 0, 0, 1);
		zero.mul(transform);
		vertices[0] = new Vector3f(zero.x, zero.y, zero.z);
		Vector4f tmpVertices = new Vector4f();
		for(int i = 0; i < segment; i++) {
			vertices[i+1] = new Vector3f();
			// Rotating into the target vector leaves pointer at +Y, so vertex i sits i steps from
			// the top.
			pointer.rotateZ(i * angularStep, vertices[i+1]);
			tmpVertices.set(vertices[i+1], 1.0f).mul(transform);
			vertices[i+1].set(tmpVertices.x, tmpVertices.y, tmpVertices.z);
		}
		// close the circle by adding the second vertex
		vertices[segment + 1] = vertices[1];
		return vertices;
	}

}
