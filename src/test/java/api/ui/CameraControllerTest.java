/*
 * Drives the shared scene's DualModeCameraController with synthetic mouse and key events and
 * checks the camera's angles, position, zoom and projection. Each test starts in fly mode after a
 * scene reset; afterwards the controller is set back to perspective, unfrozen and fly mode, and a
 * MouseUp releases any pressed button. Drags are a down, one move and an up, so each drag turns
 * the view once by the move's pixel offset. The checks cover fly turning with pitch clamped at 89
 * degrees, wheel zoom, key movement, orbit distance and keypad views, orthographic drawing, frozen
 * input, and unprojecting a depth sample back onto a box.
 */
package api.ui;

import static api.GLTestContext.*;
import static org.junit.jupiter.api.Assertions.*;

import api.graphics.Camera;
import api.graphics.Model;
import api.graphics.ModelInstance;
import api.graphics.PbrMaterial;
import api.graphics.geometry.Box;
import api.utils.ScreenUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Event;
import org.joml.Vector3f;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CameraControllerTest {
    private Camera camera;
    private DualModeCameraController controller;

    @BeforeEach
    void resetScene() {
        scene().reset();
        camera = scene().getCamera();
        // The cast requires the scene's controller to be a DualModeCameraController.
        controller = (DualModeCameraController) scene().getCameraController();
        controller.setMode(Camera.CAMERA_MODE.FLY);
    }

    @AfterEach
    void restore() {
        controller.setToPerspective();
        controller.freezeCamera(false);
        controller.setMode(Camera.CAMERA_MODE.FLY);
        // Releases a button left pressed, such as the one the frozen-camera test holds down, so no
        // drag carries into the next test.
        mouse(SWT.MouseUp, 0, 0);
    }

    private void drag(int x0, int y0, int x1, int y1) {
        mouse(SWT.MouseDown, x0, y0);
        mouse(SWT.MouseMove, x1, y1);
        mouse(SWT.MouseUp, x1, y1);
    }

    private ModelInstance boxAt(Vector3f position) {
        ModelInstance instance = new ModelInstance(new Model(new Box(new PbrMaterial())));
        instance.translate(position);
        return instance;
    }

    @Test
    void flyDragTurnsTheViewAndPitchStopsAt89() {
        float yaw = camera.getYaw(), pitch = camera.getPitch();
        // 50 pixels right and 20 down give yaw +5 and pitch -2, i.e. 0.1 degree per pixel, with
        // moving down lowering the pitch.
        drag(100, 100, 150, 120);
        assertEquals(yaw + 5f, camera.getYaw(), 1e-3f);
        assertEquals(pitch - 2f, camera.getPitch(), 1e-3f);

        // Each drag moves 199 pixels up, raising pitch by 19.9; seven of them go past 89, so pitch
        // must be clamped there.
        for (int i = 0; i < 7; i++)
            drag(100, 199, 100, 0);
        assertEquals(89f, camera.getPitch(), 1e-3f);
        // Fourteen drags down take pitch 278.6 below 89, so it must stop at -89.
        for (int i = 0; i < 14; i++)
            drag(100, 0, 100, 199);
        assertEquals(-89f, camera.getPitch(), 1e-3f);
    }

    @Test
    void wheelZoomsAndKeysMoveAlongFrontAndRight() {
        float zoom = camera.getZoom();
        // The last argument, 3, is the wheel count; scrolling must lower the zoom value.
        send(SWT.MouseWheel, 100, 100, '\0', 0, 3);
        assertTrue(camera.getZoom() < zoom);

        Vector3f afterZoom = new Vector3f(camera.getPosition());
        Vector3f start = new Vector3f(camera.getPosition());
        send(SWT.KeyDown, 0, 0, 'z', 'z', 0);
        Vector3f forward = new Vector3f(camera.getPosition()).sub(start);
        assertTrue(forward.length() > 0);
        // The step must point exactly along the camera's front vector.
        assertEquals(1f, forward.normalize().dot(camera.getFront()), 1e-4f);

        start.set(camera.getPosition());
        send(SWT.KeyDown, 0, 0, 'd', 'd', 0);
        assertEquals(1f, new Vector3f(camera.getPosition()).sub(start).normalize().dot(camera.getRight()), 1e-4f);
        send(SWT.KeyDown, 0, 0, 'q', 'q', 0);
        send(SWT.KeyDown, 0, 0, 's', 's', 0);
        // q and s undo d and z, bringing the camera back to its position after the zoom.
        assertTrue(camera.getPosition().distance(afterZoom) < 1e-4f);
    }

    @Test
    void orbitDragKeepsDistanceAndKeypadLooksAtSides() {
        ModelInstance target = boxAt(new Vector3f(1, 0, 0));
        controller.setMode(Camera.CAMERA_MODE.ORBIT);
        // Orbits a box centred at (1, 0, 0); dragging must move the camera while keeping its
        // distance to that centre.
        controller.getOrbitCamera().setTarget(target);
        float distance = camera.getPosition().distance(target.getCenter());
        Vector3f before = new Vector3f(camera.getPosition());
        drag(100, 100, 160, 110);
        assertTrue(camera.getPosition().distance(before) > 0.1f);
        assertEquals(distance, camera.getPosition().distance(target.getCenter()), 1e-3f);

        send(SWT.KeyDown, 0, 0, '\0', SWT.KEYPAD_5, 0);
        // Keypad 5 places the camera on the +z side of the target at the same distance, looking
        // along -z.
        assertEquals(0f, camera.getPosition().distance(new Vector3f(1, 0, distance)), 1e-3f);
        assertEquals(-1f, camera.getFront().z, 1e-4f);
        send(SWT.KeyDown, 0, 0, '\0', SWT.KEYPAD_8, 0);
        // Keypad 8 puts the camera above the target, whose centre is at y = 0, so its height
        // equals the distance.
        assertEquals(distance, camera.getPosition().y, 1e-3f);

        send(SWT.KeyDown, 0, 0, '\0', SWT.KEYPAD_6, 0);
        send(SWT.KeyDown, 0, 0, 'z', 'z', 0);
        // In orbit mode z moves the camera 0.25 closer to the target.
        assertEquals(distance - 0.25f, camera.getPosition().distance(target.getCenter()), 1e-3f);
    }

    @Test
    void orthographicViewShowsTheBoxAndFrozenDragsChangeNothing() {
        controller.setToOrtho();
        assertTrue(camera.isOrthographic());
        scene().addDrawable(boxAt(new Vector3f()));
        render();
        int w = canvas().getSize().x, h = canvas().getSize().y;
        // Pixels 25 to either side of the centre must both show the box.
        assertFalse(isBackground(pixel(w / 2 - 25, h / 2)) || isBackground(pixel(w / 2 + 25, h / 2)), "box drawn");
        float yaw = camera.getYaw(), pitch = camera.getPitch();
        drag(100, 100, 150, 150);
        // Dragging leaves yaw and pitch unchanged in orthographic mode.
        assertEquals(yaw, camera.getYaw());
        assertEquals(pitch, camera.getPitch());
        controller.setToPerspective();
        assertFalse(camera.isOrthographic());

        controller.freezeCamera(true);
        drag(100, 100, 150, 150);
        assertEquals(yaw, camera.getYaw());
        mouse(SWT.MouseDown, 100, 100);
        Event e = new Event();
        e.widget = canvas();
        e.x = 150;
        e.y = 150;
        // Calls mouseMove directly with the button still down from the MouseDown above, so the
        // move counts as a drag.
        controller.mouseMove(new MouseEvent(e));
        assertEquals(yaw, camera.getYaw());
        controller.freezeCamera(false);
        controller.mouseMove(new MouseEvent(e));
        // Once unfrozen, the same move turns the view.
        assertNotEquals(yaw, camera.getYaw());
    }

    @Test
    void worldPointUnderTheCentreLiesOnTheBox() {
        scene().addDrawable(boxAt(new Vector3f()));
        render();
        int w = canvas().getSize().x, h = canvas().getSize().y;
        float depth = ScreenUtils.readDepth(w / 2, h / 2);
        // A depth strictly between 0 and 1 shows that something was drawn under the centre pixel.
        assertTrue(depth > 0 && depth < 1);
        // Window y is flipped with h - h / 2 before unprojecting, as GL window coordinates start
        // at the bottom.
        Vector3f p = camera.unproject(new Vector3f(w / 2, h - h / 2, depth), api.backend.ApplicationContext.getViewport());
        float maxCoordinate = Math.max(Math.abs(p.x), Math.max(Math.abs(p.y), Math.abs(p.z)));
        // On the surface of the unit box at the origin the largest coordinate magnitude is 0.5,
        // within 0.02.
        assertEquals(0.5f, maxCoordinate, 0.02f);
    }
}
