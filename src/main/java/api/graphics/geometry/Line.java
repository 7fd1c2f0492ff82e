/*
 * Uploads one segment between two endpoints as a two-vertex buffer, draws it with the given
 * shader, then draws any attached parts with the same shader and camera. The constructor runs
 * setupMesh at once and copies the endpoint values into the buffer then, so changing the vectors
 * afterwards does not move the drawn line.
 */
package api.graphics.geometry;

import api.graphics.Camera;
import api.graphics.Mesh;
import api.graphics.PbrMaterial;
import api.graphics.Shader;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;
import org.lwjgl.opengl.GL45;

public class Line extends Mesh{
	
	private Vector3f v0, v1;
	
	public Line(Vector3f v0, Vector3f v1) {
		super();
		this.v0 = v0;
		this.v1 = v1;
		setupMesh();
	}
	
	public void setupMesh() {
		float[] bufferData = new float[] {
				v0.x, v0.y, v0.z,
				v1.x, v1.y, v1.z
		};
		
		VAO = GL45.glGenVertexArrays();
		VBO = GL45.glGenBuffers();
		
		GL30.glBindVertexArray(VAO);
		GL45.glBindBuffer(GL45.GL_ARRAY_BUFFER, VBO);
		GL45.glBufferData(GL45.GL_ARRAY_BUFFER, bufferData, GL45.GL_STATIC_DRAW);
		
		GL45.glEnableVertexAttribArray(0);
		GL45.glVertexAttribPointer(0, 3, GL45.GL_FLOAT, false, 3 * Float.BYTES, 0L);
		
		GL30.glBindVertexArray(0);
		// Unbinding the array buffer after the VAO keeps later buffer calls off this VBO while the
		// VAO keeps its attribute binding.
		GL45.glBindBuffer(GL45.GL_ARRAY_BUFFER, 0);
	}
		
	public void draw(Shader shader, Camera camera) {
		shader.setMat4("model", worldTransfrom);
		// The normal matrix is the inverse transpose of the model's upper 3x3, so normals stay
		// perpendicular under non-uniform scale.
		shader.setMat3("normal", new Matrix4f(worldTransfrom).normal().get3x3(new Matrix3f()));
		shader.bindMaterial((PbrMaterial) mtl);
		
		GL30.glBindVertexArray(VAO);
		GL11.glDrawArrays(GL11.GL_LINES, 0, 2);
		GL30.glBindVertexArray(0);
		
		// Parts may be null, in which case only the line itself is drawn.
		if (parts != null) {
			for (Mesh part : parts) {
				part.draw(shader, camera);
			}
		}
	}
}
