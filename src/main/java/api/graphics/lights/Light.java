package api.graphics.lights;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.joml.Vector3f;

public class Light {
	private final Vector3f intensity = new Vector3f();

	public Light(Vector3f intensity) {
		this.intensity.set(intensity);
	}

	/**
	 * @return the light's values by name, in a map that subclasses add to
	 */
	public Map<String, Object> toMap() {
		Map<String, Object> map = new HashMap<>();
		map.put("intensity", Arrays.asList(intensity.x, intensity.y, intensity.z));
		return map;
	}
}
