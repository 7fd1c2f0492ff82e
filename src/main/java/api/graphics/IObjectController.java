package api.graphics;

import api.backend.ApplicationContext;
import api.input.MouseEventHandler;
import api.utils.ScreenUtils;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Event;
import org.joml.Vector3f;
import org.joml.Vector4f;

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
     * Without a target, the gizmo leaves the events to the other handlers.
     */
    @Override
    default boolean handle(Event e) {
        if (getTarget() == null) return false;
        return MouseEventHandler.super.handle(e);
    }

    /**
     * @return the scene point under the mouse, read from the resolved depth, in the space of the
     *         renderable's root mesh, where the boxes of its handles are
     */
    default Vector3f pointUnderMouse(MouseEvent e, Camera camera) {
        float d = ScreenUtils.readDepth(e.x, e.y);
        float y = ApplicationContext.getHeight() - e.y;
        Vector3f v = camera.unproject(new Vector3f(e.x, y, d), ApplicationContext.getViewport());
        Vector4f v4 = new Vector4f(v, 1).mul(getRenderable().getMeshes().get(0).getInverseWorldTransform());
        return new Vector3f(v4.x, v4.y, v4.z);
    }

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
