package api.graphics;

import api.input.MouseEventHandler;

import org.joml.Vector3f;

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
}
