/*
 * Draws colored points, lines, line strips, triangles, triangle outlines, filled circles and
 * dashed lines through one shader and one shared vertex buffer. A caller opens a batch with begin,
 * which runs prepare on first use and sets the view-projection uniform. The caller then issues
 * draw calls and finally calls end to restore point size, line width, depth function and bindings.
 * Each draw flattens its vertices to x, y, z floats, writes them into the buffer from offset zero,
 * sets the model and color uniforms and issues one glDrawArrays, so each draw replaces the data of
 * the one before.
 */
package api.graphics.geometry;

import api.graphics.Camera;
import api.graphics.Shader;
import api.utils.GeometryUtils;

import java.util.ArrayList;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL45;

public class ShapeDrawer {

	private int VAO;
	private int VBO;

	/**
	 * Capacity in bytes of the vertex buffer allocated in prepare; at 12 bytes per vertex it holds
	 * 100,000 vertices.
	 */
	private int maxVertexBufferSize = 1200000;

	private Shader shader;

	/**
	 * Set by prepare; begin(Camera) checks it so setup runs only once.
	 */
	private boolean ready;

	public ShapeDrawer() {
	}

	/**
	 * Needs a current GL context. Attribute 0 is three tightly packed floats with a 12-byte
	 * stride, the layout every draw method writes, and the VAO keeps that layout after it is
	 * unbound at the end.
	 */
	public void prepare() {
		shader = new Shader("shaders/shape shader/vertx.glsl",
				"shaders/shape shader/frag.glsl");

		VAO = GL45.glGenVertexArrays();
		GL45.glBindVertexArray(VAO);

		VBO = GL45.glGenBuffers();
		GL45.glBindBuffer(GL45.GL_ARRAY_BUFFER, VBO);
		GL45.glBufferData(GL45.GL_ARRAY_BUFFER, maxVertexBufferSize, GL45.GL_DYNAMIC_DRAW);

		GL20.glEnableVertexAttribArray(0);
		GL20.glVertexAttribPointer(0, 3, GL45.GL_FLOAT, false, 3 * Float.BYTES, 0l);

		GL45.glBindVertexArray(0);

		ready = true;
	}

	public void begin(Camera camera) {
		if (!ready) {
			prepare();
		}
		shader.use();
		// Uploads projection times view, so vertices pass through the view matrix first and then
		// the projection.
		shader.setMat4("vp", camera.GetProjectionMatrix().mul(camera.GetViewMatrix()));
	}

	/**
	 * Used to begin a new shader batch. Use this method when you want to use a
	 * specific VP matrix. Subsequent draw calls will then use that matrix.
	 * 
	 * @param vp view-projection matrix
	 */
	public void begin(Matrix4f vp) {
		// Unlike the Camera overload this never calls prepare, so shader must already exist from
		// an earlier prepare or begin(Camera).
		shader.use();
		shader.setMat4("vp", vp);
	}

	public void drawPoints(Vector3f[] points, float pointSize, Vector4f color, Matrix4f transform) {

		float[] vertices = new float[points.length * 3];
		int c = 0;
		for (int i = 0; i < points.length; i++) {
			vertices[c++] = points[i].x;
			vertices[c++] = points[i].y;
			vertices[c++] = points[i].z;
		}

		// Offset 0 overwrites the previous draw's data; the uniforms below go to the shader made
		// current by begin.
		GL45.glBindBuffer(GL45.GL_ARRAY_BUFFER, VBO);
		GL45.glBufferSubData(GL45.GL_ARRAY_BUFFER, 0, vertices);
		GL45.glBindBuffer(GL45.GL_ARRAY_BUFFER, 0);

		shader.setMat4("model", transform);
		shader.setVec4("color", color);

		GL45.glBindVertexArray(VAO);
		GL45.glPointSize(pointSize);
		GL45.glDrawArrays(GL45.GL_POINTS, 0, points.length);

	}

	public void end() {
		GL45.glDepthFunc(GL11.GL_LEQUAL);
		GL45.glPointSize(1);
		GL45.glLineWidth(1);
		GL45.glBindVertexArray(0);
		GL45.glBindBuffer(GL45.GL_ARRAY_BUFFER, 0);
	}

	/**
	 * GL_LINES pairs consecutive points into separate segments, so 6 points give 3 lines and a
	 * trailing odd point is not drawn.
	 */
	public void drawLines(Vector3f[] points, float lineWidth, Vector4f color, Matrix4f transform) {
		float[] vertices = new float[points.length * 3];
		int c = 0;
		for (int i = 0; i < points.length; i++) {
			vertices[c++] = points[i].x;
			vertices[c++] = points[i].y;
			vertices[c++] = points[i].z;
		}

		GL45.glBindBuffer(GL45.GL_ARRAY_BUFFER, VBO);
		GL45.glBufferSubData(GL45.GL_ARRAY_BUFFER, 0, vertices);
		GL45.glBindBuffer(GL45.GL_ARRAY_BUFFER, 0);

		shader.setMat4("model", transform);
		shader.setVec4("color", color);

		GL45.glBindVertexArray(VAO);
		GL45.glLineWidth(lineWidth);
		GL45.glDrawArrays(GL45.GL_LINES, 0, points.length);
	}

	/**
	 * Connects each point to the next, so n points give n - 1 segments.
	 */
	public void drawLineStrips(Vector3f[] points, float lineWidth, Vector4f color, Matrix4f transform) {
		float[] vertices = new float[points.length * 3];
		int c = 0;
		for (int i = 0; i < points.length; i++) {
			vertices[c++] = points[i].x;
			vertices[c++] = points[i].y;
			vertices[c++] = points[i].z;
		}

		GL45.glBindBuffer(GL45.GL_ARRAY_BUFFER, VBO);
		GL45.glBufferSubData(GL45.GL_ARRAY_BUFFER, 0, vertices);
		GL45.glBindBuffer(GL45.GL_ARRAY_BUFFER, 0);

		shader.setMat4("model", transform);
		shader.setVec4("color", color);

		GL45.glBindVertexArray(VAO);
		GL45.glLineWidth(lineWidth);
		GL45.glDrawArrays(GL45.GL_LINE_STRIP, 0, points.length);
	}

	public void drawTriangle(Vector3f v0, Vector3f v1, Vector3f v2, Matrix4f model, Vector4f color) {
		float[] vertices = { v0.x, v0.y, v0.z, v1.x, v1.y, v1.z, v2.x, v2.y, v2.z };

		GL45.glBindVertexArray(VAO);
		GL45.glBindBuffer(GL45.GL_ARRAY_BUFFER, VBO);
		GL45.glBufferSubData(GL45.GL_ARRAY_BUFFER, 0, vertices);

		shader.setMat4("model", model);
		shader.setVec4("color", color);

		GL45.glLineWidth(4f);
		GL45.glDrawArrays(GL45.GL_TRIANGLES, 0, 3);
	}

	public void drawTrianglesOutlined(Triangle[] triangles, float lineWidth, Matrix4f model, Vector4f color) {
		// Each triangle contributes its three edges as point pairs for drawLines, six vertices
		// each; 2 triangles give 12 vertices and 6 lines.
		Vector3f[] vertices = new Vector3f[triangles.length * 3 * 2];
		int c = 0;
		for (Triangle tr : triangles) {
			vertices[c++] = tr.getV0();
			vertices[c++] = tr.getV1();

			vertices[c++] = tr.getV1();
			vertices[c++] = tr.getV2();

			vertices[c++] = tr.getV2();
			vertices[c++] = tr.getV0();
		}

		drawLines(vertices, lineWidth, color, model);
	}

	public void drawCircle(float x, float y, float radius, int segments, Matrix4f model, Vector4f color) {
		Vector3f[] vertices = GeometryUtils.circle(new Vector3f(x, y, 0), radius, segments);

		float[] vertexData = new float[vertices.length * 3];

		int c = 0;
		for (int i = 0; i < vertices.length; i++) {
			vertexData[c++] = vertices[i].x;
			vertexData[c++] = vertices[i].y;
			vertexData[c++] = vertices[i].z;
		}

		GL45.glBindVertexArray(VAO);
		GL45.glBindBuffer(GL45.GL_ARRAY_BUFFER, VBO);
		GL45.glBufferSubData(GL45.GL_ARRAY_BUFFER, 0, vertexData);

		shader.setMat4("model", model);
		shader.setVec4("color", color);

		// A triangle fan uses the first vertex as its hub, and n vertices give n - 2 triangles, so
		// drawing segments + 2 vertices yields segments triangles.
		GL45.glDrawArrays(GL45.GL_TRIANGLE_FAN, 0, segments + 2);
	}

	public void drawCutLine(Vector3f start, Vector3f end, float dashLength, float spacing, Vector4f color,
			Matrix4f model) {
		Vector3f direction = new Vector3f();
		end.sub(start, direction);
		float distance = direction.length();

		ArrayList<Vector3f> segments = new ArrayList<Vector3f>();
		segments.add(start);

		float cursor = 0;
		Vector3f pointer = new Vector3f(start);

		// Points are appended at alternating distances of dashLength and spacing, and GL_LINES
		// pairs them so each pair is a dash and each spacing is a gap; with distance 10, dash 2
		// and spacing 1, points fall at 0, 2, 3, 5, 6, 8, 9, 11.
		float step = dashLength;
		Vector3f tmpStep = new Vector3f(direction);
		// The do-while takes at least one step, so even a very short line yields two points.
		do {
			tmpStep.normalize().mul(step);
			pointer.add(tmpStep);
			segments.add(new Vector3f(pointer));

			cursor += step;

			// alternates between dash length and spacing
			step = dashLength + spacing - step;
		} while (cursor < distance);
		// Moves the overshooting last point onto end, so the example draws dashes 0-2, 3-5, 6-8
		// and 9-10.
		segments.get(segments.size() - 1).set(end);

		float[] vertexData = new float[segments.size() * 3];
		int c = 0;
		for (Vector3f vertex : segments) {
			vertexData[c++] = vertex.x;
			vertexData[c++] = vertex.y;
			vertexData[c++] = vertex.z;
		}

		GL45.glBindVertexArray(VAO);
		GL45.glBindBuffer(GL45.GL_ARRAY_BUFFER, VBO);
		GL45.glBufferSubData(GL45.GL_ARRAY_BUFFER, 0, vertexData);

		shader.setMat4("model", model);
		shader.setVec4("color", color);

		GL45.glDrawArrays(GL45.GL_LINES, 0, segments.size());
	}
}
