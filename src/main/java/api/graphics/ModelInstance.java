/*
 * Places a shared Model in the world through a per-instance transform and keeps its inverse, so
 * world-space points can be mapped into model space for hit tests against the bounding box and
 * mesh faces. Changes to the transform refresh the inverse and push transform × each mesh's model
 * transform into that mesh as its world transform. Drawing dispatches on the rendering mode and
 * draws nothing in the hidden state. The laying-surface, deletable, quotable and moveable flags
 * are only stored and returned here.
 */
package api.graphics;

import api.graphics.geometry.Triangle;

import java.util.Iterator;
import java.util.List;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

public class ModelInstance implements IDrawable, Iterable<Mesh> {
    private Model model;
    private Matrix4f transform;
    /**
     * Kept in step with transform; occupies and the select methods multiply world points by it to
     * reach model space.
     */
    private Matrix4f inversTransform;
    private BoundingBox boundingBox;

    private boolean layingSurface;
    private boolean deletable = false;
    private boolean quotable = false;
    private boolean moveable = false;
    private boolean hidden = false;

    private RenderingMode renderingMode = RenderingMode.FACETS;

    public ModelInstance(Model model) {
        this.model = model;
        // Loads the model first so the bounding box and silhouette edges below are computed from
        // loaded meshes.
        if (!model.isLoaded())
            model.load();
        this.transform = new Matrix4f();
        // The inverse of the identity is the identity, so it matches transform at start; mesh
        // world transforms are first pushed by draw or a transform change.
        this.inversTransform = new Matrix4f();
        calculateBoundingBox();
        for (Mesh mesh : this)
            mesh.calculateSilhouetteEdges();
    }

    public boolean occupies(Vector3f point) {
        // transform point to local coordinates
        Vector4f modelPoint4 = new Vector4f(point, 1).mul(inversTransform);
        // w stays 1 under an affine inverse, so dropping it keeps the position unchanged.
        Vector3f modelPoint = new Vector3f(modelPoint4.x, modelPoint4.y, modelPoint4.z);

        // The box is tested in model space with a 0.01 tolerance in model units, so no world-space
        // box is built.
        return getBoundingBox().contains(modelPoint, 0.01f); // todo: not true for a more detailed bounding box
    }

    private Vertex selectVertex(Vector3f point) {
        return null;
    }

    public Triangle selectFace(Vector3f point) {
        Vector4f modelPoint4 = (new Vector4f(point, 1).mul(getInversTransform()));
        Vector3f modelPoint = new Vector3f(modelPoint4.x, modelPoint4.y, modelPoint4.z);

        // Returns the first mesh's hit in list order, not the nearest one.
        for (Mesh mesh : model.getMeshes()) {
            Triangle selection = mesh.selectFace(modelPoint);
            if (selection != null)
                return selection;
        }

        return null;
    }

    public List<Triangle> selectFaces(Vector3f point) {
        // transform in model space
        Vector4f modelPoint4 = (new Vector4f(point, 1).mul(getInversTransform()));
        Vector3f modelPoint = new Vector3f(modelPoint4.x, modelPoint4.y, modelPoint4.z);

        for (Mesh mesh : model.getMeshes()) {
            List<Triangle> selection = mesh.selectFaces(modelPoint);
            // Only null moves on to the next mesh; an empty list is returned as the result.
            if (selection != null)
                return selection;
        }

        return null;
    }

    public Mesh selectPart(Vector3f point) {
        // transform point to local coordinates
        Vector4f modelPoint4 = new Vector4f(point, 1).mul(inversTransform);
        Vector3f modelPoint = new Vector3f(modelPoint4.x, modelPoint4.y, modelPoint4.z);

        for (Mesh mesh : this) {
            // Meshes without index data have no faces to test and are skipped.
            if (mesh.indices == null)
                continue;
            Triangle selection = mesh.selectFace(modelPoint);
            if (selection != null)
                return mesh;
        }

        return null;
    }

    @Override
    public void draw(Shader shader, Camera camera) {
        // callers may have changed the transform in place
        setTransform(transform);
        // The refresh above runs before this check, so mesh world transforms stay current even
        // while hidden.
        if (hidden)
            return;

        switch (renderingMode) {
            case EDGES:
                drawSilhouette(camera);
                break;
            case WIRED_FACETS:
                drawWired(shader, camera);
                break;
            case FACETS:
            default:
                drawFacets(shader);
                break;
        }
    }

    public void drawFacets(Shader shader) {
        if(hidden)
            return;

        for (Mesh mesh : model.getMeshes())
            mesh.draw(shader, null);
    }

    @Override
    public void drawSilhouette(Camera camera) {
        if(hidden)
            return;

        for (Mesh mesh : model.getMeshes())
            mesh.drawSilhouette(camera);
    }

    public void drawWired(Shader shader, Camera camera) {
        if(hidden)
            return;

        for (Mesh mesh : model.getMeshes()) {
            // The shader is re-activated before each mesh's fill pass, so fill and silhouette
            // alternate mesh by mesh.
            shader.use();
            mesh.draw(shader, null);
            mesh.drawSilhouette(camera);
        }
    }

    public void drawFaces(Camera camera) {
        if(hidden)
            return;

        for (Mesh mesh : model.getMeshes()) {
            mesh.drawFaces(camera, new Vector3f(1f, 0f, 0f));
        }
    }

    public void drawBoundingBox(Shader shader) {
        // The box's own transform is applied first, then the instance transform; the normal matrix
        // comes from the instance transform only.
        shader.setMat4("model", new Matrix4f(transform).mul(boundingBox.getTransform()));
        shader.setMat3("normal", new Matrix4f(transform).normal().get3x3(new Matrix3f()));
        boundingBox.draw(shader, null);
    }

    public BoundingBox calculateBoundingBox() {
        boundingBox = model.calculateBoundingBox();
        return boundingBox;
    }

    public void scale(float scale) {
        // JOML post-multiplies, so the scale acts on local axes: an existing translation of
        // (5,0,0) stays at 5 after scale(2).
        transform.scale(scale);
        transform.invert(inversTransform);
        updateMeshTransform();
    }

    public void scale(Vector3f scale) {
        transform.scale(scale);
        transform.invert(inversTransform);
        updateMeshTransform();
    }

    public void translate(Vector3f translation) {
        // translateLocal pre-multiplies, so the move is along world axes whatever rotation or
        // scale is already present.
        setTransform(transform.translateLocal(translation));
        updateMeshTransform();
    }

    /**
     * Turns the instance about the world axis through its centre.
     */
    public void rotate(float radians, Vector3f axis) {
        Vector3f c = getCenter();
        // Matrix is T(c)·R·T(-c), so the centre maps to itself; with c=(1,0,0), the point (1,0,0)
        // stays put while others turn about it.
        transform(new Matrix4f().translate(c).rotate(radians, axis).translate(-c.x, -c.y, -c.z));
    }

    public void transform(Matrix4f transform) {
        // The argument is copied and pre-multiplied, so it acts in world space after the current
        // transform and the caller's matrix is not changed.
        setTransform(new Matrix4f(transform).mul(this.transform));
        updateMeshTransform();
    }

    public List<Mesh> getMeshes() {
        return model.getMeshes();
    }

    public Vector3f getSize() {
        // w=0 makes the size a direction, so translation is ignored; abs removes signs flipped by
        // rotation or negative scale.
        Vector4f size4 = new Vector4f(boundingBox.getSize(), 0f).mul(boundingBox.getTransform()).mul(transform);
        return new Vector3f(Math.abs(size4.x), Math.abs(size4.y), Math.abs(size4.z));
    }

    public Vector3f getCenter() {
        // w=1 lets the translation move the centre into world space.
        Vector4f center4 = new Vector4f(boundingBox.getCenter(), 1f).mul(transform);
        return new Vector3f(center4.x, center4.y, center4.z);
    }

    public Matrix4f getTransform() {
        // Returns the live matrix; edits made to it in place reach the meshes and inverse only
        // after setTransform, which draw calls.
        return transform;
    }

    public void setTransform(Matrix4f transform) {
        this.transform = transform;
        // Writes into the existing inverse object rather than replacing it.
        this.transform.invert(inversTransform);
        updateMeshTransform();
    }

    private void updateMeshTransform() {
        for (Mesh mesh : model.getMeshes()) {
            Matrix4f globalTransform = new Matrix4f();
            // Order is instance × mesh model transform, taking mesh-local points to model space
            // and then to world space.
            transform.mul(mesh.getModelTransform(), globalTransform);
            mesh.setWorldTransform(globalTransform);
        }
    }

    public BoundingBox getBoundingBox() {
        // Computed lazily if no box has been built yet.
        if (boundingBox == null)
            return calculateBoundingBox();
        return boundingBox;
    }

    public Matrix4f getInversTransform() {
        return inversTransform;
    }

    public boolean isLayingSurface() {
        return layingSurface;
    }

    public void setLayingSurface(boolean layingSurface) {
        this.layingSurface = layingSurface;
    }

    public boolean isDeletable() {
        return deletable;
    }

    public void setDeletable(boolean deletable) {
        this.deletable = deletable;
    }

    public boolean isQuotable() {
        return quotable;
    }

    public void setQuotable(boolean quotable) {
        this.quotable = quotable;
    }

    public boolean isMoveable() {
        return moveable;
    }

    public void setMoveable(boolean moveable) {
        this.moveable = moveable;
    }

    @Override
    public Iterator<Mesh> iterator() {
        return new MeshIterator(this);
    }

    public List<Vector3f> getVertices() {
        return null;
    }

    @Override
    public void drawVertices(Camera camera) {
        for (Mesh mesh : model.getMeshes()) {
            mesh.drawVertices(camera);
        }
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public RenderingMode getRenderingMode() {
        return renderingMode;
    }

    public void setRenderingMode(RenderingMode renderingMode) {
        this.renderingMode = renderingMode;
    }
}
