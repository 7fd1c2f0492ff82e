/*
 * Adds a direction to a light and exports it as type DIRECTIONAL alongside the base values.
 */
package api.graphics.lights;

import java.util.Arrays;
import java.util.Map;

import org.joml.Vector3f;

public class DirectionalLight extends Light {
	private final Vector3f direction = new Vector3f();

	public DirectionalLight(Vector3f intensity, Vector3f direction) {
		super(intensity);
		// The components are copied, so later changes to the caller's vector don't move the light.
		this.direction.set(direction);
	}

	@Override
	public Map<String, Object> toMap() {
		Map<String, Object> map = super.toMap();
		map.put("type", "DIRECTIONAL");
		map.put("direction", Arrays.asList(direction.x, direction.y, direction.z));
		return map;
	}
}
