/*
 * Checks that unproject undoes project in both perspective and orthographic modes, and that the
 * origin the camera looks at projects to (160, 120), the centre of a 320x240 viewport.
 */
package api.graphics;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

class CameraTest {

    @Test
    void projectThenUnprojectReturnsThePointInBothProjections() {
        float[] viewport = { 0, 0, 320, 240 };
        Camera camera = new Camera(new Vector3f(5, 2, 5), new Vector3f(0, 1, 0), 320f / 240, -90, 0);
        camera.lookAt(new Vector3f());
        Vector3f point = new Vector3f(0.3f, -0.4f, 0.2f);
        for (boolean ortho : new boolean[] { false, true }) {
            camera.setOrthographic(ortho);
            Vector3f screen = camera.project(point, viewport);
            Vector3f back = camera.unproject(screen, viewport);
            // The 1e-3 tolerance allows for float rounding in the round trip.
            assertEquals(0f, back.distance(point), 1e-3f, "orthographic: " + ortho);
        }
        Vector3f centre = camera.project(new Vector3f(), viewport);
        assertEquals(160f, centre.x, 1e-3f);
        assertEquals(120f, centre.y, 1e-3f);
    }
}
