/*
 * Builds a closed ring of evenly spaced points on the unit circle in the XZ plane and draws it as
 * a line loop. The constructor stores the segment count and material, create() computes the
 * points, and setupMesh() flattens them into one GPU buffer on attribute 0. draw() relies on the
 * VAO that setupMesh filled.
 */
package api.graphics.geometry;

import api.graphics.Camera;
import api.graphics.Mesh;
import api.graphics.PbrMaterial;
import api.graphics.Shader;

import org.joml.Vector3f;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;
import org.lwjgl.opengl.GL45;

public class Circle extends Mesh{
	
	private int segments = 24;
	private Vector3f[] vertices;
	
	public Circle(int segs, PbrMaterial material) {
		segments = segs;
		mtl = material;
		create();
	}
	
	public void create() {
		Vector3f pointer = new Vector3f(1, 0, 0);
		// Each point is (1,0,0) turned about the Y axis by i steps. With 4 segments the step is a
		// quarter turn, giving four points a quarter turn apart.
		float angularStep = (float) (Math.PI * 2 / segments);
		vertices = new Vector3f[segments];
		
		for (int i = 0; i < segments; i++) {
			vertices[i] = new Vector3f(pointer).rotateAxis(i * angularStep, 0, 1, 0);
		}
		setupMesh();
	}
	
	protected float[] prepareVerticesData() {
		// Three floats per point, packed x, y, z in point order.
		float[] vertexData = new float[vertices.length * 3];
		int c = 0;
		
		for (int i = 0; i < vertices.length; i++) {
			vertexData[c++] = vertices[i].x;
			vertexData[c++] = vertices[i].y;
			vertexData[c++] = vertices[i].z;
		}
		return vertexData;
	}
	
	public void setupMesh() {
		float[] bufferData = prepareVerticesData();
		VAO = GL45.glGenVertexArrays();
		VBO = GL45.glGenBuffers();
		
		GL30.glBindVertexArray(VAO);
		GL45.glBindBuffer(GL45.GL_ARRAY_BUFFER, VBO);
		GL45.glBufferData(GL45.GL_ARRAY_BUFFER, bufferData, GL45.GL_STATIC_DRAW);
		
		GL45.glEnableVertexAttribArray(0);
		// The data is tightly packed, with a stride of 3 floats and offset 0.
		GL20.glVertexAttribPointer(0, 3, GL45.GL_FLOAT, false, 3 * Float.BYTES, 0L);
		
		GL30.glBindVertexArray(0);
	}
		
	public void draw(Shader shader, Camera camera) {
		shader.setMat4("model", worldTransfrom);
		shader.bindMaterial((PbrMaterial) mtl);
		
		GL30.glBindVertexArray(VAO);
		// The loop joins the last point back to the first, so segments points give segments edges.
		GL45.glDrawArrays(GL45.GL_LINE_LOOP, 0, segments);
		GL30.glBindVertexArray(0);
	}
}
