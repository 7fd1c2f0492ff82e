/*
 * Turns SWT mouse and keyboard events into changes on one shared Camera. Mouse moves keep a
 * world-space point under the cursor up to date; drags with a button held turn the camera by yaw
 * and pitch. Scrolling changes the zoom and nudges the camera toward that point, and four letter
 * keys step it along its axes.
 */
package api.ui;

import api.backend.ApplicationContext;
import api.graphics.Camera;
import api.utils.ScreenUtils;

import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.joml.Vector2f;
import org.joml.Vector2i;
import org.joml.Vector3f;

/**
 * A standard FPS-like camera controller.
 */
public class FlyCameraController implements CameraController {
    

    /**
     * Updated on every move but never read in this class; drags measure from lastClickPosition
     * instead.
     */
    Vector2i lastMousePosition = new Vector2i();
    Vector2i lastClickPosition = new Vector2i();
    /**
     * World point under the cursor, read later by mouseScrolled; it stays at the origin until the
     * first move event.
     */
    Vector3f mousePosition = new Vector3f();
    boolean mouseIsDown;

    private Camera camera;
    private boolean cameraFrozen;

    public FlyCameraController(Camera camera) {
        this.camera = camera;
    }

    @Override
    public boolean mouseDoubleClick(MouseEvent e) {
        return false;
    }

    @Override
    public boolean mouseDown(MouseEvent e) {
        mouseIsDown = true;
        lastClickPosition = new Vector2i(e.x, e.y);
        return false;
    }

    @Override
    public boolean mouseUp(MouseEvent e) {
        mouseIsDown = false;
        return false;
    }

    @Override
    public boolean mouseMove(MouseEvent e) {
        Vector2i currentMouseLocation = new Vector2i(e.x, e.y);

        // The cursor's depth-buffer value is unprojected with y flipped against the window height,
        // so the point lands on whatever surface lies under the cursor.
        float depth = ScreenUtils.readDepth(e.x, e.y);
        mousePosition.set(camera.unproject(new Vector3f(
                e.x, ApplicationContext.getHeight() - e.y, depth),
                ApplicationContext.getViewport()));

        if (mouseIsDown) {
            Vector2f delta = new Vector2f(currentMouseLocation).sub(lastClickPosition.x, lastClickPosition.y);
            // Y is negated so dragging upward raises pitch: with sensitivity 0.1, moving from
            // (100,100) to (110,90) gives delta (1,1).
            delta.mul(camera.getMouseSensitivity(), -camera.getMouseSensitivity());
            System.out.println(delta);
            float yaw = camera.getYaw() + delta.x;
            float pitch = camera.getPitch() + delta.y;
            camera.setYaw(yaw);
            camera.setPitch(pitch);
            camera.updateCameraVectors();
            // Resetting the anchor makes each delta relative to the previous event, not to the
            // original press.
            lastClickPosition.set(currentMouseLocation);
            return true;
        }

        return false;
    }

    @Override
    public boolean mouseScrolled(MouseEvent e) {
        int amount = -e.count;
        // Zoom changes twice: one notch (count 1) takes 45 to 44.5, then the second step takes it
        // to 44.4, clamped to the range 0.1 to 100.
        float fov = camera.getZoom() + amount * 0.5f;
        camera.setZoom(fov);
        float newZoom = camera.getZoom() * 1f + 0.100f * Math.signum(amount);
        newZoom = Math.min(Math.max(0.1f, newZoom), 100f);
        camera.setZoom(newZoom);
        // Moves the camera a tenth of the way toward the cursor point in x and y only.
        Vector3f translation = new Vector3f(mousePosition).sub(camera.getPosition());
        camera.getPosition().add(translation.mul(0.1f, 0.1f, 0));
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent e) {
        char character = e.character;
        Camera.Camera_Movement direction;
        switch (character) {
            case 'q':
                direction = Camera.Camera_Movement.LEFT;
                break;
            case 's':
                direction = Camera.Camera_Movement.BACKWARD;
                break;
            case 'd':
                direction = Camera.Camera_Movement.RIGHT;
                break;
            case 'z':
                direction = Camera.Camera_Movement.FORWARD;
                break;
            default:
                return false;
        }
        // Fixed step of 1/12 per key event, independent of frame time; the method returns false
        // even after moving.
        float delta = 0.0833333333333333333333333333333333f;
        camera.move(direction, delta);
        return false;
    }

    @Override
    public boolean keyReleased(KeyEvent e) {
        return false;
    }

    @Override
    public boolean mouseDragged(MouseEvent e) {
        // Drags share the move logic, including the depth read and the rotation.
        return mouseMove(e);
    }

    @Override
    public void freezeCamera(boolean freeze) {
        cameraFrozen = freeze;
    }
}
