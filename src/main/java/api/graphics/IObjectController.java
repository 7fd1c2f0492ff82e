package api.graphics;

import api.input.MouseEventHandler;

import org.joml.Vector3f;

import static org.lwjgl.opengl.GL11.*;

/**
 * A gizmo that moves or turns the model instance it is attached to.
 */
public interface IObjectController extends MouseEventHandler, IDrawable {
    ModelInstance getRenderable();

    void setCamera(Camera camera);

    ModelInstance getTarget();

    void setTarget(ModelInstance target);

    /**
     * Attaches the gizmo to the instance and places it at the instance's centre.
     */
    default void attachTo(ModelInstance inst) {
        setTarget(inst);
        Vector3f c = inst.getCenter();
        getRenderable().getTransform().setTranslation(c.x, c.y, c.z);
    }

    /**
     * Draws the renderable over the scene, the hovered part in the highlight material.
     */
    default void drawOnTop(Shader shader, Camera camera, Mesh hovered, Material highlight) {
        glDepthFunc(GL_ALWAYS);
        Material prev = null;
        if (hovered != null) {
            prev = hovered.getMtl();
            hovered.setMtl(highlight);
        }
        getRenderable().draw(shader, camera);
        if (prev != null)
            hovered.setMtl(prev);
        glDepthFunc(GL_LESS);
    }
}
