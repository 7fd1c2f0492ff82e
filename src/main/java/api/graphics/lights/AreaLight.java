/*
 * Holds an area light's center, size, full transform and two-sidedness, and adds them to the map
 * from Light.toMap under type AREA. Setters copy values into final fields, while getters return
 * those same instances, so changing a returned vector or matrix changes the light.
 */
package api.graphics.lights;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class AreaLight extends Light {
	/**
	 * Center position of the light.
	 */
	private final Vector3f center = new Vector3f();
	/**
	 * Size of the emissive area.
	 */
	private final Vector3f size = new Vector3f(1f, 1f, 1f);

	/**
	 * Transforms the area: Position, rotation and size (scale).
	 */
	private final Matrix4f transform = new Matrix4f();

	/**
	 * Whether the area emits light from both sides.
	 */
	private boolean twoSided;

	public AreaLight(Vector3f intensity) {
		super(intensity);
		this.transform.identity();
	}

	public AreaLight(Vector3f intensity, Vector3f center, Vector3f size) {
		// The transform stays identity; only center and size are set.
		this(intensity);
		setCenter(center);
		setSize(size);
	}

	public AreaLight(Vector3f intensity, boolean twoSided, Matrix4f transform) {
		// Center and size keep their defaults of zero and 1, 1, 1.
		this(intensity);
		setTransform(transform);
		this.twoSided = twoSided;
	}

	public Vector3f getCenter() {
		return center;
	}

	public void setCenter(Vector3f center) {
		this.center.set(center);
	}

	public Vector3f getSize() {
		return size;
	}

	public void setSize(Vector3f size) {
		this.size.set(size);
	}

	public boolean isTwoSided() {
		return twoSided;
	}

	public void setTwoSided(boolean twoSided) {
		this.twoSided = twoSided;
	}

	public Matrix4f getTransform() {
		return transform;
	}

	public void setTransform(Matrix4f transform) {
		this.transform.set(transform);
	}

	@Override
	public Map<String, Object> toMap() {
		Map<String, Object> map = super.toMap();
		map.put("type", "AREA");
		map.put("center", Arrays.asList(center.x, center.y, center.z));
		map.put("size", Arrays.asList(size.x, size.y, size.z));

		// JOML writes the matrix into the array in column-major order, and the loop boxes the 16
		// values into a list for the map.
		float[] values = new float[16];
		this.transform.get(values);
		ArrayList<Float> valueList = new ArrayList<>();
		for (int i = 0; i < 16; i++) {
			valueList.add(values[i]);
		}
		map.put("transform", valueList);
		map.put("two_sided", twoSided);

		return map;
	}
}
