/*
 * Builds a four-corner flat patch drawn as two indexed triangles, and derives an orthonormal frame
 * from its corners. The constructor computes tangent, bitangent and normal from the first three
 * corners, fills the inherited vertex and index arrays, and calls the inherited setupMesh. draw
 * then sets matrices and material and renders the triangles.
 */
package api.graphics.geometry;

import api.graphics.Mesh;
import api.graphics.PbrMaterial;
import api.graphics.Shader;
import api.graphics.Vertex;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

public class Quad extends Mesh {
	
	private Vector3f[] corners = new Vector3f[4];
	private Vector3f normal;
	private Matrix4f relativeCS;
	private Mesh mesh;
	
	/**
	 * Needs at least four vectors, and any extras are ignored. The corner vectors are stored by
	 * reference.
	 */
	public Quad(Vector3f ...vertices) {
		corners[0] = vertices[0];
		corners[1] = vertices[1];
		corners[2] = vertices[2];
		corners[3] = vertices[3];
		
		Vector3f T = new Vector3f(corners[1]).sub(corners[0]).normalize();
		Vector3f B = new Vector3f(corners[2]).sub(corners[0]).normalize();
		normal = new Vector3f(T).cross(new Vector3f(B)).normalize();
		// Recomputing B as normal × T makes it perpendicular to T, since corner 0→2 is a diagonal,
		// not a side.
		B = new Vector3f(normal).cross(T);
		
		Vector3f translation = new Vector3f(corners[0]).mul(-1);
		relativeCS = new Matrix4f(new Vector4f(T, 1), new Vector4f(B, 1), new Vector4f(normal, 1), new Vector4f(translation, 1));

		this.vertices = new Vertex[4];
		for (int i = 0; i < 4; i++)
			this.vertices[i] = new Vertex(corners[i].x, corners[i].y, corners[i].z);
		// Triangles 0-1-2 and 2-3-0 share the 0–2 diagonal, so the corners must go around the quad
		// in order.
		this.indices = new int[] { 0, 1, 2, 2, 3, 0 };
		setupMesh();
	}
	
	
	public void draw(Shader shader) {
		shader.setMat4("model", worldTransfrom);
		shader.setMat3("normal", new Matrix4f(worldTransfrom).normal().get3x3(new Matrix3f()));
		shader.bindMaterial((PbrMaterial) mtl);
		
		GL30.glBindVertexArray(VAO);
		GL11.glDrawElements(GL11.GL_TRIANGLES, indices.length, GL11.GL_UNSIGNED_INT, 0L);
		GL30.glBindVertexArray(0);
	}
	
	public Vector3f getCenter() {
		// Averages the corners, so (0,0,0), (2,0,0), (2,2,0) and (0,2,0) give (1,1,0).
		return new Vector3f(corners[0]).add(corners[1]).add(corners[2]).add(corners[3]).div(4);
	}
}
