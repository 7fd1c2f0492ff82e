/*
 * Holds the drawables, shaders and camera for one view and draws each drawable with the PBR shader
 * every frame. init must run before any other method, because it creates the shaders, the list and
 * the camera. It also registers a dual-mode camera controller with the global input multiplexer.
 */
package api.graphics;

import api.backend.ApplicationContext;
import api.input.InputMultiplexer;
import api.ui.CameraController;
import api.ui.DualModeCameraController;

import java.util.ArrayList;

import org.joml.Vector3f;

public class Scene implements IScene {
    protected Camera camera;
    protected Shader shader;
    protected Shader debugShader;
    protected ArrayList<IDrawable> drawables;
    protected DualModeCameraController cameraController;

    @Override
    public void init() {
        shader = new Shader("shaders/pbr/vertex.glsl",
                "shaders/pbr/frag.glsl");
        debugShader = new Shader("shaders/shape shader/vertx.glsl",
                "shaders/shape shader/frag.glsl");
        drawables = new ArrayList<>();
        // Starts at (5,2,5) looking at the origin; reset returns to this pose.
        camera = new Camera(new Vector3f(5,2, 5), new Vector3f(0,1,0), 1, -90, 0);
        camera.lookAt(new Vector3f());
        cameraController = new DualModeCameraController(camera);
        InputMultiplexer.getInstance().pushEventHandler(cameraController);
    }

    @Override
    public void render(long delta) {
        for (IDrawable drawable : drawables) {
            // begin is called again for each drawable rather than once per frame, so every
            // drawable starts with this shader and camera.
            shader.begin(camera);
            drawable.draw(shader, camera);
        }
    }

    public void renderVertices() {
        for (IDrawable drawable : drawables) {
            if (drawable instanceof ModelInstance) {
                ((ModelInstance) drawable).getVertices();
            }
        }
    }

    public void renderFaces() {

    }

    public void renderEdges() {

    }

    public void addDrawable(IDrawable drawable) {
        drawables.add(drawable);
    }

    @Override
    public void resize(int width, int height) {
        // Float division; a height of 0 gives an infinite or NaN aspect ratio.
        float ar = (float) width / height;
        camera.setAspectRatio(ar);
    }

    @Override
    public void dispose() {
        // Only empties the list; the drawables themselves are not disposed here.
        drawables.clear();
        shader.dispose();
        debugShader.dispose();
    }

    @Override
    public long getLastFrame() {
        // Always 0; no frame time is tracked.
        return 0;
    }

    @Override
    public CameraController getCameraController() {
        return cameraController;
    }

    public Camera getCamera() {
        return camera;
    }

    public void setCamera(Camera camera) {
        this.camera = camera;
    }

    /**
     * removes drawables from the scene and resets the camera trasform
     */
    public void reset() {
        // Clearing the drawables leaves the shaders and camera controller in place, so the scene
        // can be refilled without calling init again.
        this.drawables.clear();
        camera.setPosition(new Vector3f(5,2, 5));
        camera.lookAt(new Vector3f());
        camera.aspectRatio = ApplicationContext.getViewport()[2] / ApplicationContext.getViewport()[3];
        camera.Zoom = 45;
    }
}
