/*
 * Orbits a camera around the center of a target model instance. A mouse press records a start
 * point. Motion while pressed is treated as a drag that rotates the camera-to-target vector about
 * world X or Y, then re-aims the camera at the center. Keypad keys snap the camera to a side of
 * the target at the current distance. A target must be set with setTarget before dragging or using
 * keys, since it is dereferenced without a check.
 */
package api.ui;

import api.graphics.Camera;
import api.graphics.ModelInstance;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.joml.Vector2f;
import org.joml.Vector2i;
import org.joml.Vector3f;
import org.joml.Vector4f;

/**
 * A controller for an orbital camera.
 */
public class OrbitCameraController implements CameraController {
    private Camera camera;
    private ModelInstance target;
    private boolean mouseIsDown;
    private Vector2i lastMousePosition = new Vector2i();
    /**
     * Start point for drag deltas; reset on mouse down and advanced after each drag step, so each
     * step rotates only by the new motion.
     */
    private Vector2i lastClickPosition = new Vector2i();
    private boolean cameraFrozen;

    public OrbitCameraController(Camera camera) {
        this.camera = camera;
    }

    /**
     * Orient the camera to look at one side of the object.
     * 
     * @param side the direction of the side, in the target's local space
     */
    public void lookAtSide(Vector3f side) {
        // A w of 0 makes the target transform rotate and scale the direction without applying its
        // translation.
        Vector4f worldDir = new Vector4f(side, 0).mul(target.getTransform());
        // The current camera distance is preserved. For example, at 5 units with an identity
        // transform and side (0,0,1), the camera moves to center plus (0,0,5).
        float length = camera.getPosition().distance(target.getCenter());
        camera.setPosition(target.getCenter().add(new Vector3f(worldDir.x, worldDir.y, worldDir.z).normalize(length)));
        camera.lookAt(target.getCenter());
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
        // Motion with the button held is handled as a drag, so orbiting works even if no separate
        // drag event arrives.
        if (mouseIsDown) {
            mouseDragged(e);
        }
        return false;
    }

    @Override
    public boolean mouseScrolled(MouseEvent e) {
        // Negating the scroll count means scrolling by 3 changes zoom by -1.5; this handler
        // reports true, while the other mouse handlers return false.
        int amount = -e.count;
        float fov = camera.getZoom() + amount * 0.5f;
        camera.setZoom(fov);
        return true;
    }

    @Override
    public boolean mouseDragged(MouseEvent e) {
        Vector2i currentMouseLocation = new Vector2i(e.x, e.y);
        Vector2f delta = new Vector2f(currentMouseLocation).sub(lastClickPosition.x, lastClickPosition.y);
        // Y is negated so upward screen motion gives a positive polar angle. Polar is weighted 4x
        // and azimuth 2x.
        delta.mul(camera.getMouseSensitivity(), -camera.getMouseSensitivity());
        float azimuth = 2 * delta.x;
        float polar = 4 * delta.y;
        Vector3f targetToCamera = new Vector3f(camera.getPosition()).sub(target.getCenter());
        // Only the dominant axis is applied. For example, with sensitivity 0.1 and a move of
        // (10,3), the delta is (1,-0.3), so azimuth is 2 and polar is -1.2, giving a 2 degree
        // rotation about Y.
        if (Math.abs(polar) > Math.abs(azimuth)) {
            targetToCamera.rotateX((float) Math.toRadians(polar));
        } else {
            targetToCamera.rotateY((float) Math.toRadians(azimuth));
        }
        camera.setPosition(target.getCenter().add(targetToCamera));
        camera.lookAt(target.getCenter());
        lastClickPosition.set(currentMouseLocation);
        return false;
    }

    @Override
    public boolean keyPressed(KeyEvent e) {
        // Keypad 5, 8, 2, 4 and 6 view the target's local +Z, +Y, -Y, -X and +X sides, and z and s
        // move the camera by 0.1.
        if (e.keyCode == SWT.KEYPAD_5) {
            lookAtSide(new Vector3f(0, 0, 1));
        } else if (e.keyCode == SWT.KEYPAD_8) {
            lookAtSide(new Vector3f(0, 1, 0));
        } else if (e.keyCode == SWT.KEYPAD_2) {
            lookAtSide(new Vector3f(0, -1, 0));
        } else if (e.keyCode == SWT.KEYPAD_4) {
            lookAtSide(new Vector3f(-1, 0, 0));
        } else if (e.keyCode == SWT.KEYPAD_6) {
            lookAtSide(new Vector3f(1, 0, 0));
        } else if (e.character == 'z') {
            camera.move(Camera.Camera_Movement.FORWARD, 0.1f);
        } else if (e.character == 's') {
            camera.move(Camera.Camera_Movement.BACKWARD, 0.1f);
        }
        return false;
    }

    @Override
    public boolean keyReleased(KeyEvent e) {
        return false;
    }

    public ModelInstance getTarget() {
        return target;
    }

    public void setTarget(ModelInstance target) {
        this.target = target;
    }

    @Override
    public void freezeCamera(boolean freeze) {
        cameraFrozen = freeze;
    }
}
