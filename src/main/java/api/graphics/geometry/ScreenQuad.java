/*
 * Uploads four interleaved vertices once into a vertex array, then draws them on each call as a
 * triangle fan.
 */
package api.graphics.geometry;

import api.graphics.Camera;
import api.graphics.Shader;

import org.lwjgl.opengl.GL45;

/**
 * A quad covering the whole screen: position (attribute 0) and texture coordinates (attribute 1).
 */
public class ScreenQuad {
	private final int VAO;

	public ScreenQuad() {
		// Each row is x, y in clip space followed by u, v, so the corners map to texture corners
		// (0,0) to (1,1).
		float[] data = {
				-1, -1, 0, 0,
				 1, -1, 1, 0,
				 1,  1, 1, 1,
				-1,  1, 0, 1
		};
		VAO = GL45.glGenVertexArrays();
		int VBO = GL45.glGenBuffers();
		GL45.glBindVertexArray(VAO);
		GL45.glBindBuffer(GL45.GL_ARRAY_BUFFER, VBO);
		GL45.glBufferData(GL45.GL_ARRAY_BUFFER, data, GL45.GL_STATIC_DRAW);
		GL45.glEnableVertexAttribArray(0);
		// The stride is 4 floats, or 16 bytes. Position starts at offset 0 and texture coordinates
		// at offset 8.
		GL45.glVertexAttribPointer(0, 2, GL45.GL_FLOAT, false, 4 * Float.BYTES, 0L);
		GL45.glEnableVertexAttribArray(1);
		GL45.glVertexAttribPointer(1, 2, GL45.GL_FLOAT, false, 4 * Float.BYTES, 2L * Float.BYTES);
		GL45.glBindVertexArray(0);
	}

	public void draw(Shader shader, Camera camera) {
		GL45.glBindVertexArray(VAO);
		// A fan of 4 vertices gives two triangles, 0-1-2 and 0-2-3, covering the screen.
		GL45.glDrawArrays(GL45.GL_TRIANGLE_FAN, 0, 4);
		GL45.glBindVertexArray(0);
	}
}
