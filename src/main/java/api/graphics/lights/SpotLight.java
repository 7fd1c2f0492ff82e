/*
 * Extends a directional light with a copied position and a cutoff value, and adds both to the
 * serialized map under type SPOT.
 */
package api.graphics.lights;

import java.util.Arrays;
import java.util.Map;

import org.joml.Vector3f;

public class SpotLight extends DirectionalLight {

	private final Vector3f position = new Vector3f();
	private float cutoff = 120.0f;

	public SpotLight(Vector3f intensity, Vector3f position, Vector3f direction, float cuttoff) {
		super(intensity, direction);
		this.position.set(position);
		this.cutoff = cuttoff;
	}

	public Vector3f getPosition() {
		return position;
	}

	public void setPosition(Vector3f position) {
		this.position.set(position);
	}

	public float getCuttoff() {
		return cutoff;
	}

	public void setCuttoff(float cuttoff) {
		this.cutoff = cuttoff;
	}

	@Override
	public Map<String, Object> toMap() {
		Map<String, Object> map = super.toMap();
		map.put("position", Arrays.asList(position.x, position.y, position.z));
		map.put("cutoff", cutoff);
		// Put last, so it replaces any type the superclass map already holds.
		map.put("type", "SPOT");

		return map;
    }

}
