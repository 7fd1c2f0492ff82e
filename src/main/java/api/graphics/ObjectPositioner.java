/*
 * Drags a model instance through world space with a translation gizmo made of three arrows and
 * three half-size squares, one for each axis and each axis plane. When no drag is active, mouse
 * moves pick the gizmo part whose bounding box holds the point under the cursor. A press on a part
 * starts a drag and fixes one or two world axes. Each later move turns the pixel delta into world
 * distances along those axes and shifts both the target and the gizmo. The target must be set
 * before a drag starts, and the same camera is used for picking and projection.
 */
package api.graphics;

import api.backend.ApplicationContext;
import api.graphics.geometry.MeshBuilder;

import org.eclipse.swt.events.MouseEvent;
import org.joml.Matrix4f;
import org.joml.Vector2f;
import org.joml.Vector2i;
import org.joml.Vector3f;

public class ObjectPositioner implements IObjectController {
    private ModelInstance target;
    private Camera camera;
    private ModelInstance renderable;
    private PbrMaterial highlightMtl;
    private Mesh hovered;
    private Mesh xArrow;
    private Mesh yArrow;
    private Mesh zArrow;
    private Mesh xyQuad;
    private Mesh yzQuad;
    private Mesh zxQuad;
    /**
     * Axes the drag moves along, set on mouse down: slot 0 holds the axis, and slot 1 holds the
     * second axis of a plane drag or null for an arrow drag.
     */
    private final Vector3f[] mvmntAxis = new Vector3f[2];
    private boolean onDrag;
    /**
     * Last mouse position in SWT window pixels; each drag step measures from here and then moves
     * it forward, so deltas are not counted twice.
     */
    private Vector2i offset = new Vector2i();

    public ObjectPositioner(Camera camera) {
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
        // Arrows are built along +y; rotating by -90° about z turns one to +x, and by 90° about x
        // turns one to +z.
        float rad = (float) Math.toRadians(90.0f);
        this.xArrow = MeshBuilder.createArrow(xMtl, new Matrix4f().rotate(-rad, new Vector3f(0,0,1)));
        this.yArrow = MeshBuilder.createArrow(yMtl, new Matrix4f());
        this.zArrow = MeshBuilder.createArrow(zMtl, new Matrix4f().rotate(rad, new Vector3f(1,0,0)));
        Vector3f p1 = new Vector3f();
        Vector3f p2 = new Vector3f( 1.0f, 0.0f, 0.0f);
        Vector3f p3 = new Vector3f( 1.0f, 1.0f, 0.0f);
        Vector3f p4 = new Vector3f( 0.0f, 1.0f, 0.0f);
        // Unit square in the xy plane with a corner at the origin; each quad is scaled to half
        // size and rotated into its plane (yz by -90° about y, zx by 90° about x) and coloured
        // like the axis normal to it.
        Vector3f[] plane = {p1, p2, p3, p4};
        this.xyQuad = MeshBuilder.createQuad(plane, VertexAttributes.POSITION, zMtl, new Matrix4f().scale(0.5f));
        this.yzQuad = MeshBuilder.createQuad(plane, VertexAttributes.POSITION, xMtl, new Matrix4f().rotate(-rad, new Vector3f(0,1,0)).scale(0.5f));
        this.zxQuad = MeshBuilder.createQuad(plane, VertexAttributes.POSITION, yMtl, new Matrix4f().rotate(rad, new Vector3f(1,0,0)).scale(0.5f));
        Mesh mesh = new Mesh(xArrow,yArrow,zArrow, xyQuad, yzQuad, zxQuad);
        // Shrinks the whole gizmo to a fifth of model units.
        mesh.setModelTransform(new Matrix4f().scale(0.2f));
        Model model = new Model(mesh);
        renderable = new ModelInstance(model);
        highlightMtl = new PbrMaterial();
        highlightMtl.setAlbedo(new Vector3f(1.0f, 1.0f, 0.0f));
        highlightMtl.setMetalness(0.04f);
        highlightMtl.setRoughness(1.0f);
    }

    @Override
    public boolean mouseDown(MouseEvent e) {
        // A press only starts a drag when the last non-drag move left a part hovered; otherwise it
        // returns false and leaves the press unclaimed.
        if (hovered != null) {
            onDrag = true;
            offset.set(e.x, e.y);
            if (hovered == xArrow) {
                mvmntAxis[0] = new Vector3f(1,0,0);
                mvmntAxis[1] = null;
            } else if (hovered == yArrow) {
                mvmntAxis[0] = new Vector3f(0,1,0);
                mvmntAxis[1] = null;
            } else if (hovered == zArrow) {
                mvmntAxis[0] = new Vector3f(0,0,-1);
                mvmntAxis[1] = null;
            } else if (hovered == xyQuad) {
                mvmntAxis[0] = new Vector3f(1,0,0);
                mvmntAxis[1] = new Vector3f(0,1,0);
            } else if (hovered == yzQuad) {
                mvmntAxis[0] = new Vector3f(0,1,0);
                mvmntAxis[1] = new Vector3f(0,0,1);
            } else if(hovered == zxQuad) {
                mvmntAxis[0] = new Vector3f(0,0,1);
                mvmntAxis[1] = new Vector3f(1,0,0);
            }
            return true;
        } else {
            return false;
        }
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
        // The loop keeps the last part whose box contains the point within a 0.1 margin, so
        // overlapping parts resolve by iteration order.
        Vector3f point = pointUnderMouse(e, camera);
        hovered = null;
        for (Mesh mesh : getRenderable()) {
            // Only meshes that are parts of the gizmo's first mesh, the six handles, take part in
            // picking.
            if(!getRenderable().getMeshes().get(0).getParts().contains(mesh)) continue;
            mesh.selectFace(point);
            BoundingBox bb = mesh.getBoundingBox();
            if (bb.contains(point, 0.1f))
                hovered = mesh;
        }
        return false;
    }

    @Override
    public boolean mouseDoubleClick(MouseEvent e) {
        return false;
    }

    @Override
    public boolean mouseDragged(MouseEvent e) {
        if (hovered == null) return false;

        // SWT y grows downward, so the delta's y is negated to point up like projected
        // coordinates; a move from (100,200) to (110,190) gives (10,10).
        Vector2i v = new Vector2i(e.x, e.y).sub(offset).mul(1, -1);
        offset.set(e.x, e.y);
        glideOnPlane(target, v, mvmntAxis, camera);
        return true;
    }

    @Override
    public boolean mouseScrolled(MouseEvent e) {
        return false;
    }

    private void glideOnPlane(ModelInstance inst, Vector2i v, Vector3f[] mvmnAxis, Camera camera) {
        Vector3f c = inst.getCenter();
        Vector2f v1 = screenDirection(c, mvmnAxis[0], camera);
        Vector2f v2 = new Vector2f();
        if (mvmnAxis[1] != null) {
            v2 = screenDirection(c, mvmnAxis[1], camera);
        }
        // Projects the pixel delta onto each axis's screen direction and divides by that
        // direction's squared length, giving world units: a direction of (100,0) pixels per unit
        // and a delta of (20,5) give l1 = 2000/10000 = 0.2. The tiny term keeps an axis pointing
        // at the camera, whose screen direction is near zero, from dividing by zero; for an arrow
        // drag v2 stays zero, so l2 is 0.
        float l1 = new Vector2f(v).dot(v1) / (v1.lengthSquared() + 0.000001f);
        float l2 = new Vector2f(v).dot(v2) / (v2.lengthSquared() + 0.000001f);
        Vector3f mvmnt = new Vector3f(mvmnAxis[0]).mul(l1);
        if (mvmnAxis[1] != null) {
            mvmnt.add(new Vector3f(mvmnAxis[1]).mul(l2));
        }
        inst.translate(mvmnt);
        c = inst.getCenter();
        // Moves the gizmo to the target's new centre so it stays on the object during the drag.
        getRenderable().getTransform().setTranslation(c.x, c.y, c.z);
    }

    /**
     * @return the pixels that the point moves on the screen for each unit it moves along the axis,
     *         measured over a small step, where perspective bends the path least
     */
    private static Vector2f screenDirection(Vector3f point, Vector3f axis, Camera camera) {
        float step = 0.01f;
        Vector3f from = camera.project(point, ApplicationContext.getViewport());
        Vector3f to = camera.project(new Vector3f(axis).mul(step).add(point), ApplicationContext.getViewport());
        // Dividing by the step scales the pixel shift back to one world unit: a 0.5-pixel shift
        // over 0.01 units is 50 pixels per unit.
        return new Vector2f(to.x - from.x, to.y - from.y).div(step);
    }

    @Override
    public void draw(Shader shader, Camera camera) {
        // Nothing is drawn until a target is set.
        if (target == null) return;
        drawOnTop(shader, camera, hovered, highlightMtl);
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
