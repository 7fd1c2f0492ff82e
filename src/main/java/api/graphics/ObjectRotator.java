/*
 * Turns a model instance with a gizmo of three rings, one for each world axis. When no drag is
 * active, moves mark the ring whose bounding box holds the point under the cursor. A press on a
 * ring starts a drag and records the mouse position. Each drag step converts the move into the
 * angle it sweeps around the target's projected centre and rotates the target about that ring's
 * axis. The target must be set before a drag starts.
 */
package api.graphics;

import api.backend.ApplicationContext;
import api.graphics.geometry.MeshBuilder;

import org.eclipse.swt.events.MouseEvent;
import org.joml.Matrix4f;
import org.joml.Vector2f;
import org.joml.Vector3f;

public class ObjectRotator implements IObjectController {
    private ModelInstance target;
    private Camera camera;
    private ModelInstance renderable;
    private PbrMaterial highlightMtl;
    private Mesh hovered;
    private Mesh xRing;
    private Mesh yRing;
    private Mesh zRing;
    private boolean onDrag;
    /**
     * Last mouse position in SWT pixels, y down; rottate reads it before each drag step moves it
     * forward.
     */
    private Vector2f offset = new Vector2f();


    public ObjectRotator(Camera camera) {
        this.camera = camera;
        createRenderable();
    }

    private void createRenderable() {
        PbrMaterial xMtl = new PbrMaterial();
        xMtl.setAlbedo(new Vector3f(1.0f, 0.0f, 0.0f));
        xMtl.setOpacity(0.5f);
        PbrMaterial yMtl = new PbrMaterial();
        yMtl.setAlbedo(new Vector3f( 0.0f, 1.0f, 0.0f));
        yMtl.setOpacity(0.5f);
        PbrMaterial zMtl = new PbrMaterial();
        zMtl.setAlbedo(new Vector3f( 0.0f, 0.0f, 1.0f));
        zMtl.setOpacity(0.5f);
        float rad = (float) Math.toRadians(90.0f);
        // The y ring is built unrotated; -90° about z turns one into the x ring and 90° about x
        // into the z ring, each at three-quarter size.
        this.xRing = MeshBuilder.createRing(0.04f, 1, 128, 16, xMtl, new Matrix4f().rotate(-rad, new Vector3f(0,0,1)).scale(0.75f));
        this.yRing = MeshBuilder.createRing(0.04f, 1, 128, 16, yMtl, new Matrix4f().scale(0.75f));
        this.zRing = MeshBuilder.createRing(0.04f, 1, 128, 16, zMtl, new Matrix4f().rotate(rad, new Vector3f(1,0,0)).scale(0.75f));
        Mesh mesh = new Mesh(xRing,yRing,zRing);
        mesh.setModelTransform(new Matrix4f().scale(0.2f));
        Model model = new Model(mesh);
        renderable = new ModelInstance(model);
        highlightMtl = new PbrMaterial();
        highlightMtl.setAlbedo(new Vector3f(1.0f, 1.0f, 0.0f));
        highlightMtl.setMetalness(0.04f);
        highlightMtl.setRoughness(1.0f);
    }

    /**
     * Turns the target about the dragged ring's axis by the angle that the mouse movement v (y up)
     * sweeps around the gizmo's centre on the screen.
     */
    public void rottate(Vector2f v) {
        Vector3f c = camera.project(target.getCenter(), ApplicationContext.getViewport());
        // Flips the stored SWT y with the window height so the radius from the projected centre to
        // the previous mouse point is y up, like the projection.
        Vector2f radius = new Vector2f(offset.x - c.x, ApplicationContext.getHeight() - offset.y - c.y);
        // The 2D cross product over the squared radius is the small angle in radians that v
        // sweeps: a radius of (100,0) and a v of (0,10) give 1000/10000 = 0.1. The floor of 1
        // avoids dividing by zero when the mouse sits on the centre.
        float angle = (radius.x * v.y - radius.y * v.x) / Math.max(radius.lengthSquared(), 1f);
        // Any hovered value other than the x or y ring, the z ring included, selects the z axis.
        Vector3f axis = hovered == xRing ? new Vector3f(1, 0, 0) : hovered == yRing ? new Vector3f(0, 1, 0) : new Vector3f(0, 0, 1);
        // a counter-clockwise turn on the screen is one about an axis pointing at the viewer
        if (axis.dot(camera.getFront()) > 0)
            angle = -angle;
        target.rotate(angle, axis);
    }

    @Override
    public boolean mouseDoubleClick(MouseEvent e) {
        return false;
    }

    @Override
    public boolean mouseDown(MouseEvent e) {
        // Returning false leaves a press off the rings unclaimed.
        if (hovered == null)
            return false;
        onDrag = true;
        offset.set(e.x, e.y);
        return true;
    }

    @Override
    public boolean mouseUp(MouseEvent e) {
        onDrag = false;
        return false;
    }

    @Override
    public boolean mouseMove(MouseEvent e) {
        if (onDrag)
            return mouseDragged(e);
        Vector3f point = pointUnderMouse(e, camera);
        hovered = null;
        // The last ring whose box contains the point within a 0.1 margin wins.
        for (Mesh ring : new Mesh[] { xRing, yRing, zRing }) {
            if (ring.getBoundingBox().contains(point, 0.1f))
                hovered = ring;
        }
        return false;
    }

    @Override
    public boolean mouseScrolled(MouseEvent e) {
        return false;
    }

    @Override
    public boolean mouseDragged(MouseEvent e) {
        if (hovered == null) return false;

        // The rotation reads the old offset, so it must run before offset moves to the new
        // position.
        rottate(new Vector2f(e.x - offset.x, offset.y - e.y));
        offset.set(e.x, e.y);
        return true;
    }

    @Override
    public void draw(Shader shader, Camera camera) {
        if (target == null) return;
        drawOnTop(shader, camera, hovered, highlightMtl);
    }

    public Camera getCamera() {
        return camera;
    }

    @Override
    public ModelInstance getRenderable() {
        return renderable;
    }

    @Override
    public void setCamera(Camera camera) {
        this.camera = camera;
    }

    @Override
    public void drawVertices(Camera camera) {

    }

    @Override
    public void drawSilhouette(Camera camera) {

    }

    @Override
    public ModelInstance getTarget() {
        return target;
    }

    @Override
    public void setTarget(ModelInstance target) {
        this.target = target;
    }
}
