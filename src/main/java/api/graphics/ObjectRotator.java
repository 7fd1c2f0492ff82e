package api.graphics;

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

    public void rottate(Vector2f v) {

    }

    @Override
    public boolean mouseDoubleClick(MouseEvent e) {
        return false;
    }

    @Override
    public boolean mouseDown(MouseEvent e) {
        return false;
    }

    @Override
    public boolean mouseUp(MouseEvent e) {
        return false;
    }

    @Override
    public boolean mouseMove(MouseEvent e) {
        return false;
    }

    @Override
    public boolean mouseScrolled(MouseEvent e) {
        return false;
    }

    @Override
    public boolean mouseDragged(MouseEvent e) {
        return false;
    }

    @Override
    public void draw(Shader shader, Camera camera) {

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
