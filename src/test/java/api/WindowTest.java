/*
 * Renders one green box through the shared test GL context. It then reads pixels of the resolved
 * frame to check that the box covers the centre of the canvas and that the background shows at a
 * corner.
 */
package api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.lwjgl.opengl.GL45.*;

import api.graphics.PbrMaterial;
import api.graphics.geometry.Box;

import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

class WindowTest {

    @Test
    void rendersTheGreenBoxAtTheCentre() {
        GLTestContext.init();
        GLTestContext.scene().reset();
        int w = GLTestContext.canvas().getSize().x, h = GLTestContext.canvas().getSize().y;
        // A reset must leave the camera's aspect at the canvas's width over height, so the
        // projection fits the canvas.
        assertEquals((float) w / h, GLTestContext.scene().getCamera().getAspectRatio(), "aspect after a reset");
        PbrMaterial material = new PbrMaterial();
        material.setAlbedo(new Vector3f(0.0f, 1.0f, 0.0f));
        Box box = new Box(material);
        box.setupMesh();
        GLTestContext.scene().addDrawable(box);
        GLTestContext.application().run();

        float[] rgba = new float[4];
        // Reads one RGBA float pixel at the canvas centre from the colour texture of the blit
        // frame buffer, which holds the frame that run() just drew.
        glGetTextureSubImage(GLTestContext.application().getBlitFrameBuffer().getColorSampler().getHandle(), 0,
                w / 2, h / 2, 0, 1, 1, 1, GL_RGBA, GL_FLOAT, rgba);
        assertTrue(rgba[1] > 0.3f && rgba[0] < 0.2f && rgba[2] < 0.2f, "box colour: " + rgba[0] + " " + rgba[1] + " " + rgba[2]);
        float[] corner = new float[4];
        glGetTextureSubImage(GLTestContext.application().getBlitFrameBuffer().getColorSampler().getHandle(), 0,
                2, 2, 0, 1, 1, 1, GL_RGBA, GL_FLOAT, corner);
        // Pixel (2,2) lies outside the box, where the light background with its strong green
        // channel shows.
        assertTrue(corner[0] > 0.7f && corner[1] > 0.9f, "background colour: " + corner[0]);
        assertTrue(glGetError() == GL_NO_ERROR);
    }
}
