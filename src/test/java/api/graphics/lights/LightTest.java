/*
 * Checks the map each light type produces through toMap: the type name as a string, vectors as
 * lists of three floats, the spot cutoff as a float, the area light's two_sided flag, and a
 * transform given as sixteen floats.
 */
package api.graphics.lights;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

class LightTest {

    @Test
    void toMapOfEachLight() {
        Map<String, Object> directional = new DirectionalLight(new Vector3f(1, 2, 3), new Vector3f(0, -1, 0)).toMap();
        assertEquals("DIRECTIONAL", directional.get("type"));
        assertEquals(List.of(1f, 2f, 3f), directional.get("intensity"));
        assertEquals(List.of(0f, -1f, 0f), directional.get("direction"));

        Map<String, Object> spot = new SpotLight(new Vector3f(1), new Vector3f(4, 5, 6), new Vector3f(0, 0, -1), 30f).toMap();
        assertEquals("SPOT", spot.get("type"));
        assertEquals(List.of(4f, 5f, 6f), spot.get("position"));
        assertEquals(List.of(0f, 0f, -1f), spot.get("direction"));
        assertEquals(30f, spot.get("cutoff"));

        Map<String, Object> area = new AreaLight(new Vector3f(2), new Vector3f(1, 0, 0), new Vector3f(2, 3, 4)).toMap();
        assertEquals("AREA", area.get("type"));
        assertEquals(List.of(2f, 2f, 2f), area.get("intensity"));
        assertEquals(List.of(1f, 0f, 0f), area.get("center"));
        assertEquals(List.of(2f, 3f, 4f), area.get("size"));
        // The constructor taking centre and size gives a one-sided light.
        assertEquals(false, area.get("two_sided"));

        Map<String, Object> twoSided = new AreaLight(new Vector3f(1), true, new Matrix4f().translate(7, 8, 9)).toMap();
        assertEquals(true, twoSided.get("two_sided"));
        List<?> transform = (List<?>) twoSided.get("transform");
        assertEquals(16, transform.size());
        // Elements 12 to 15 hold the last column of JOML's column-major matrix, which carries the
        // translation (7, 8, 9) and 1.
        assertEquals(List.of(7f, 8f, 9f, 1f), transform.subList(12, 16));
    }
}
