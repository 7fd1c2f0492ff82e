/*
 * Sends mouse and key input from one camera to either a fly or an orbit controller, chosen by
 * setMode. Both controllers share the same camera. The freeze flag and orthographic projection
 * block some mouse motion before it is forwarded. As a drawable, it also renders a tiny box placed
 * just in front of the camera's near plane, rebuilt from the camera's current orientation on every
 * draw call.
 */
package api.ui;

import api.graphics.Camera;
import api.graphics.IDrawable;
import api.graphics.Mesh;
import api.graphics.Model;
import api.graphics.ModelInstance;
import api.graphics.Shader;
import api.graphics.geometry.MeshBuilder;

import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.joml.Matrix3f;
import org.joml.Vector3f;

/**
 * Controller which can switch between orbit and fly camera modes.
 */
public class DualModeCameraController implements CameraController, IDrawable {
    private Camera camera;
    /**
     * Receives every forwarded event; it is non-null once construction finishes because
     * createControllers selects fly mode.
     */
    private CameraController currentController;
    private FlyCameraController flyCameraController;
    private OrbitCameraController orbitCamera;
    private boolean freeze;
    private ModelInstance cube;

    /**
     * Both controllers must exist before setMode can pick one, so controller creation runs first
     * and the box model is built afterwards.
     */
    public DualModeCameraController(Camera camera) {
        this.camera = camera;
        createControllers();
        createDrawable();
    }

    private void createDrawable() {
        Mesh mesh = MeshBuilder.createCameraBox();
        Model model = new Model(mesh);
        cube = new ModelInstance(model);
    }

    private void createControllers() {
        flyCameraController = new FlyCameraController(camera);
        orbitCamera = new OrbitCameraController(camera);

        // Selecting fly mode here means currentController is set before any event can arrive, and
        // the camera starts in perspective projection.
        setMode(Camera.CAMERA_MODE.FLY);
        setToPerspective();
    }

    @Override
    public boolean mouseDoubleClick(MouseEvent e) {
        // Double clicks are never forwarded to either mode.
        return false;
    }

    @Override
    public boolean mouseDown(MouseEvent e) {
        return currentController.mouseDown(e);
    }

    @Override
    public boolean mouseUp(MouseEvent e) {
        return currentController.mouseUp(e);
    }

    @Override
    public boolean mouseMove(MouseEvent e) {
        // While frozen, mouse motion is swallowed here so neither mode moves the camera; clicks,
        // scrolls and keys still pass through.
        if(freeze) return false;
        return currentController.mouseMove(e);
    }

    @Override
    public boolean mouseScrolled(MouseEvent e) {
        return currentController.mouseScrolled(e);
    }

    @Override
    public boolean mouseDragged(MouseEvent e) {
        // Drags are also dropped in orthographic projection, whatever the freeze state.
        if(freeze || camera.isOrthographic()) return false;
        return currentController.mouseDragged(e);
    }

    @Override
    public boolean keyPressed(KeyEvent e) {
        return currentController.keyPressed(e);
    }

    @Override
    public boolean keyReleased(KeyEvent e) {
        return currentController.keyReleased(e);
    }

    public void setToOrtho() {
        camera.setOrthographic(true);
    }

    public void setToPerspective() {
        camera.setOrthographic(false);
    }

    /**
     * A mode other than FLY or ORBIT leaves the current controller unchanged.
     */
    public void setMode (Camera.CAMERA_MODE mode) {
        if (mode == Camera.CAMERA_MODE.FLY) {
            currentController = flyCameraController;
        } else if (mode == Camera.CAMERA_MODE.ORBIT) {
            currentController = orbitCamera;
        }
    }

    @Override
    public void draw(Shader shader, Camera cam) {
        // Only the 3x3 rotation of the view matrix is kept, scaled by 0.0005 so the box is tiny
        // and oriented with the view.
        Matrix3f rot = new Matrix3f();
        camera.GetViewMatrix().get3x3(rot);
        rot.scale(0.0005f);
        cube.getTransform().set(rot);
        // From the camera position the box is pushed 0.011 forward, up by the near-quad height
        // minus 0.00005, and right by the near-quad width.
        float v = camera.getNearQuadHeight();
        float h = camera.getNearQuadWidth();
        Vector3f pos = new Vector3f(camera.getPosition()).add(camera
                .getFront()
                .normalize(0.011f)).add(camera.getUp()
                .normalize(v - 0.00005f)).add(camera
                .getRight()
                .normalize(h));
        cube.getTransform().setTranslation(pos);
        // Draws with this controller's own camera, not the cam argument passed in.
        cube.draw(shader, camera);
    }

    @Override
    public void drawVertices(Camera camera) {
        
    }

    @Override
    public void drawSilhouette(Camera camera) {
        
    }

    public OrbitCameraController getOrbitCamera() {
        return orbitCamera;
    }

    @Override
    public void freezeCamera(boolean freeze) {
        // Only mouseMove and mouseDragged check this flag.
        this.freeze = freeze;
    }

}
