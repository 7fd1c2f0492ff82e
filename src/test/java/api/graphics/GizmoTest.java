/*
 * Drives the move and rotate gizmos with SWT mouse events on the shared test canvas, then checks
 * the rendered pixels and the box's resulting transform. Each test resets the scene and aims the
 * camera at a small box. addGizmo places the gizmo first in the InputMultiplexer, and removeGizmo
 * takes it out again. The last test checks the arrow's geometry without rendering.
 */
package api.graphics;

import static api.GLTestContext.*;
import static org.junit.jupiter.api.Assertions.*;

import api.graphics.geometry.Box;
import api.graphics.geometry.MeshBuilder;
import api.input.IEventHandler;
import api.input.InputMultiplexer;

import org.eclipse.swt.SWT;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class GizmoTest {
    private Camera camera;
    private IEventHandler gizmo;

    @BeforeEach
    void resetScene() {
        scene().reset();
        camera = scene().getCamera();
    }

    @AfterEach
    void removeGizmo() {
        InputMultiplexer.getInstance().removeEventHandler(gizmo);
        // Sends a key up, as GLTestContext.init does, so the camera controller is handed to the
        // InputMultiplexer again.
        send(SWT.KeyUp, 0, 0, '\0', 0, 0);
    }

    /** A box of size 0.1, smaller than the gizmo, looked at from close by. */
    private ModelInstance smallBox(Vector3f position, Vector3f cameraOffset) {
        ModelInstance box = new ModelInstance(new Model(new Box(new PbrMaterial())));
        box.translate(position);
        box.scale(0.1f);
        camera.setPosition(new Vector3f(position).add(cameraOffset));
        camera.lookAt(position);
        scene().addDrawable(box);
        return box;
    }

    private void addGizmo(IObjectController controller) {
        gizmo = controller;
        scene().addDrawable(controller);
        // Index 0 lets the gizmo see events before the other handlers; its handle passes events on
        // only when it has no target.
        InputMultiplexer.getInstance().insertEventHandler(controller, 0);
        send(SWT.KeyUp, 0, 0, '\0', 0, 0);
        render();
    }

    @Test
    void positionerSitsAtTheCentreHighlightsTheHoveredArrowAndMovesAlongIt() {
        ModelInstance box = smallBox(new Vector3f(1, 0.5f, 0), new Vector3f(0.45f, 0.15f, 1.4f));
        ObjectPositioner positioner = new ObjectPositioner(camera);
        positioner.attachTo(box);
        assertEquals(box.getCenter(), positioner.getRenderable().getTransform().getTranslation(new Vector3f()));
        addGizmo(positioner);

        // the y arrow's head, 0.95 of an arrow of length 0.2 above the centre
        Vector3f head = box.getCenter().add(0, 0.19f, 0);
        float[] green = pixelAt(head);
        assertTrue(green[1] > 0.9f && green[0] < 0.6f, "the y arrow is drawn at the box: " + green[0]);
        int[] m = mouseAt(head);
        mouse(SWT.MouseMove, m[0], m[1]);
        render();
        float[] yellow = pixelAt(head);
        // After the hover and a new frame, drawOnTop paints the hovered arrow in the highlight
        // material, which reads as yellow here.
        assertTrue(yellow[0] > 0.9f && yellow[1] > 0.9f && yellow[2] < 0.1f, "highlighted: " + yellow[2]);

        Vector3f start = box.getCenter();
        mouse(SWT.MouseDown, m[0], m[1]);
        // A drag 20 pixels up along the y arrow must move the box only in y, and by enough to keep
        // its centre under the mouse within a pixel or two.
        mouse(SWT.MouseMove, m[0], m[1] - 20);
        mouse(SWT.MouseUp, m[0], m[1] - 20);
        Vector3f moved = box.getCenter();
        assertEquals(start.x, moved.x, 1e-4f);
        assertEquals(start.z, moved.z, 1e-4f);
        int[] before = mouseAt(start), after = mouseAt(moved);
        assertEquals(before[0], after[0], 1);
        assertEquals(before[1] - 20, after[1], 2, "the box moves with the mouse");
        // The gizmo's transform must follow the box's new centre.
        assertEquals(moved, positioner.getRenderable().getTransform().getTranslation(new Vector3f()));
    }

    @Test
    void rotatorTurnsTheBoxAboutTheDraggedRingsAxis() {
        ModelInstance box = smallBox(new Vector3f(-1, 0.5f, 0), new Vector3f(0, 0, 0.8f));
        ObjectRotator rotator = new ObjectRotator(camera);
        rotator.attachTo(box);
        addGizmo(rotator);

        Vector3f centre = box.getCenter();
        // points on the z ring, of radius 0.15, at 45 and 60 degrees
        int[] from = mouseAt(new Vector3f(centre).add(0.106f, 0.106f, 0));
        int[] to = mouseAt(new Vector3f(centre).add(0.075f, 0.13f, 0));
        mouse(SWT.MouseMove, from[0], from[1]);
        mouse(SWT.MouseDown, from[0], from[1]);
        mouse(SWT.MouseMove, to[0], to[1]);
        mouse(SWT.MouseUp, to[0], to[1]);

        // The turned x axis must stay in the xy plane at 15 degrees, and the centre must not move.
        Vector3f x = box.getTransform().transformDirection(new Vector3f(1, 0, 0)).normalize();
        assertEquals(Math.toRadians(15), Math.atan2(x.y, x.x), 0.05);
        assertEquals(0f, x.z, 1e-4f);
        assertEquals(0f, box.getCenter().distance(centre), 1e-4f);
    }

    @Test
    void arrowHeadLiesAtTheTopOfItsShaftInWorldSpace() {
        Mesh arrow = MeshBuilder.createArrow(new PbrMaterial(), new Matrix4f().rotate((float) -Math.PI / 2, 0, 0, 1));
        ModelInstance instance = new ModelInstance(new Model(arrow));
        instance.translate(new Vector3f(0, 2, 0));
        // A rotation of -90 degrees about z maps local +y to +x. With the move to (0,2,0), the
        // shaft's top (part 1) lands at (1,2,0) and the head's apex (part 0) 0.1 further at
        // (1.1,2,0).
        Vector3f shaftTop = arrow.getParts().get(1).getWorldTransfrom().transformPosition(new Vector3f(0, 1, 0));
        Vector3f headApex = arrow.getParts().get(0).getWorldTransfrom().transformPosition(new Vector3f(0, 1, 0));
        assertEquals(0f, shaftTop.distance(1, 2, 0), 1e-5f);
        assertEquals(0f, headApex.distance(1.1f, 2, 0), 1e-5f);
    }
}
