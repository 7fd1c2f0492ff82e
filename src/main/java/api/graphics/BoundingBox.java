package api.graphics;

import static org.lwjgl.opengl.GL30.*;

import api.utils.MathUtilities;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

/**
 * This class represents bound AABBs aligned to the internal coordinate system of a shape
 * object or model
 */
public class BoundingBox implements IDrawable {

	private Vector3f min = new Vector3f(Float.MAX_VALUE);
	private Vector3f max = new Vector3f(Float.MIN_VALUE);
	private Vector3f[] corners = new Vector3f[8];
	private Vector3f center;

	private int VAO;
	private Vector3f color;

	/**
	 * Holds the Transform of the Parent and its inverse.
	 */
	private Matrix4f transform, inverseTransform;

	/**
	 * Creates a new BoundingBox with min and max coordinates to the local origin.
	 * 
	 * @param min
	 * @param max
	 * @param transform
	 */
	public BoundingBox(Vector3f min, Vector3f max, Matrix4f transform) {
		this.min = min;
		this.max = max;
		this.transform = new Matrix4f(transform);
		this.inverseTransform = new Matrix4f(transform).invert();
		calculateCorners();
	}

	/**
	 * Extends this boundingbox (if necessary) to wrap the other boundingbox Grows
	 * relative to the translation of the other boundingbox.
	 * 
	 * @param other
	 */
	public void extend(BoundingBox other) {
		List<Vector3f> localCorners = new ArrayList<>();
		for (int i = 0; i < 8; i++) {
			Vector4f local = new Vector4f(other.getCorner(i), 1f);
			local.mul(other.getTransform()).mul(inverseTransform);
			localCorners.add(new Vector3f(local.x, local.y, local.z));
		}
		localCorners.add(min);
		localCorners.add(max);
		Vector3f[] newBoundaries = MathUtilities.getBoundaries(localCorners.toArray(new Vector3f[0]));
		// Update the value
		this.min = newBoundaries[0];
		this.max = newBoundaries[1];
		calculateCorners();
	}

	public static BoundingBox calculateBoundingBox(Mesh mesh) {
		return null;
	}

	public static BoundingBox calculateBoundingBox(ModelInstance model) {
		return null;
	}

	public Vector3f getCorner(int index) {
		return corners[index];
	}

	public Vector3f getCenter() {
		Vector3f boxCenter = new Vector3f(min).add(max).mul(0.5f);
		Vector4f center = new Vector4f(boxCenter, 1f);
		center.mul(this.transform);
		return new Vector3f(center.x, center.y, center.z);
	}

	public Vector3f getSize() {
		return new Vector3f(max).sub(min);
	}

	@Override
	public String toString() {
		return "BoundingBox [min=" + min + ", max=" + max + "]";
	}

	@Override
	public void draw(Shader shader, Camera camera) {
		if (this.VAO == 0)
			createRenderingData();
		glBindVertexArray(VAO);
		glDrawElements(GL_LINES, 24, GL_UNSIGNED_SHORT, 0);
		glBindVertexArray(0);
	}

	public void calculateCorners() {
		Vector3f halfSize = getSize().mul(0.5f);
		Vector3f center = new Vector3f();

		min.add(max, center).mul(0.5f);

		corners[0] = new Vector3f(center).add(new Vector3f(halfSize).mul(-1, -1, -1));
		corners[1] = new Vector3f(center).add(new Vector3f(halfSize).mul(-1, -1, 1));
		corners[2] = new Vector3f(center).add(new Vector3f(halfSize).mul(-1, 1, -1));
		corners[3] = new Vector3f(center).add(new Vector3f(halfSize).mul(-1, 1, 1));

		corners[4] = new Vector3f(center).add(new Vector3f(halfSize).mul(1, -1, -1));
		corners[5] = new Vector3f(center).add(new Vector3f(halfSize).mul(1, -1, 1));
		corners[6] = new Vector3f(center).add(new Vector3f(halfSize).mul(1, 1, -1));
		corners[7] = new Vector3f(center).add(new Vector3f(halfSize).mul(1, 1, 1));
	}

	private void createRenderingData() {
		if (corners == null) {
			calculateCorners();
		}
		// Convert corners to a float array for OpenGL
		float[] verticesData = new float[24];
		int c = 0;
		for (int i = 0; i < 8; i++) {
			verticesData[c++] = corners[i].x;
			verticesData[c++] = corners[i].y;
			verticesData[c++] = corners[i].z;
		}

		// Indices for drawing lines between corners
		short[] indices = new short[] { 3, 7, 7, 6, 6, 2, 2, 3, // Upper face
				1, 5, 5, 4, 4, 0, 0, 1, // Lower face
				1, 3, 5, 7, 4, 6, 0, 2 // Vertical edges
		};

		// Generate VAO and VBO
		VAO = glGenVertexArrays();
		glBindVertexArray(VAO);

		int vbo = glGenBuffers();
		int ebo = glGenBuffers();

		glBindBuffer(GL_ARRAY_BUFFER, vbo);
		glBufferData(GL_ARRAY_BUFFER, verticesData, GL_STATIC_DRAW);

		glBindBuffer(GL_ELEMENT_ARRAY_BUFFER, ebo);
		glBufferData(GL_ELEMENT_ARRAY_BUFFER, indices, GL_STATIC_DRAW);

		int vertexSize = Float.BYTES * 3;

		// Setup vertex attributes for positions
		glEnableVertexAttribArray(0);
		glVertexAttribPointer(0, 3, GL_FLOAT, false, vertexSize, 0);

		// Unbind VAO
		glBindVertexArray(0);
		glBindBuffer(GL_ARRAY_BUFFER, 0);
	}

	/**
	 * Decides if the point is inside the BoundingBox or not
	 * 
	 * @param localPoint
	 * @param extension
	 * @return true if the point lies inside the box enlarged by the extension
	 */
	public boolean contains(Vector3f localPoint, float extension) {
		// Transform the world point into the local coordinate system of the box
		Vector4f boxPoint4 = new Vector4f(localPoint, 1).mul(inverseTransform);
		Vector3f point = new Vector3f(boxPoint4.x, boxPoint4.y, boxPoint4.z);
		// Test if the boudnigbox enlarged by the additional value wrap the point
		Vector3f center = new Vector3f(min).add(max).mul(0.5f);
		Vector3f radius = this.getSize().add(new Vector3f(extension)).mul(0.5f);

		// Quick check if point is within a circumscribing sphere
		if (point.distanceSquared(center) > radius.lengthSquared()) {
			return false;
		}

		// Define the extended AABB bounds
		Vector3f extendedMin = new Vector3f(center).sub(radius);
		Vector3f extendedMax = new Vector3f(center).add(radius);

		// Check if the point is within the extended AABB bounds
		if (point.x > extendedMax.x || point.x < extendedMin.x)
			return false;
		if (point.y > extendedMax.y || point.y < extendedMin.y)
			return false;
		if (point.z > extendedMax.z || point.z < extendedMin.z)
			return false;

		return true;
	}

	/**
	 * Not implemented; always returns false.
	 * 
	 * @param other
	 * @return false
	 */
	public boolean wrap(BoundingBox other) {
		return false;
	}

	public Vector3f[] getCorners() {
		if (corners == null) {
			calculateCorners();
		}
		return corners;
	}

	public Vector3f getMin() {
		return this.min;
	}

	public Vector3f getMax() {
		return this.max;
	}

	public Matrix4f getTransform() {
		return transform;
	}

	public void setTransform(Matrix4f transform) {
		this.transform = transform;
		this.inverseTransform = new Matrix4f(transform).invert();
	}
	
	public BoundingBox cpy() {
		return new BoundingBox(new Vector3f(this.min), new Vector3f(this.max), new Matrix4f(this.transform));
	}

	@Override
	public void drawVertices(Camera camera) {
	}

	@Override
	public void drawSilhouette(Camera camera) {
	}

}
