/*
 * Checks that both ways of writing a picture store the rendered frame as a PNG with its top row
 * first. Before each test, a frame is rendered with a red upper half over the background. Each
 * test then writes a file and reads it back with stb_image, comparing its size, a pixel near the
 * top and one near the bottom.
 */
package api.backend;

import static api.GLTestContext.*;
import static org.junit.jupiter.api.Assertions.*;
import static org.lwjgl.opengl.GL45.*;

import api.graphics.Camera;
import api.graphics.IDrawable;
import api.graphics.Shader;
import api.graphics.geometry.ShapeDrawer;
import internal.CanavsTest;

import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.stb.STBImage;

class SavePictureTest {
    private int width, height;

    /** Renders a frame whose top half is red. */
    @BeforeEach
    void renderRedTop() {
        width = canvas().getSize().x;
        height = canvas().getSize().y;
        ShapeDrawer drawer = new ShapeDrawer();
        drawer.prepare();
        scene().reset();
        scene().addDrawable(new IDrawable() {
            public void draw(Shader shader, Camera camera) {
                drawer.begin(new Matrix4f());
                // With identity matrices, this triangle's corners reach past the square from -1 to
                // 1, and its long side runs along x + y = 3, so it covers all of that square above
                // y = 0, which is the top half of the frame.
                drawer.drawTriangle(new Vector3f(-1, 0, 0), new Vector3f(3, 0, 0), new Vector3f(-1, 4, 0),
                        new Matrix4f(), new Vector4f(1, 0, 0, 1));
                drawer.end();
            }

            public void drawVertices(Camera camera) {
            }

            public void drawSilhouette(Camera camera) {
            }
        });
        render();
    }

    /** Asserts that the PNG is the frame, top row first. */
    private void assertRedTop(Path png) {
        int[] w = new int[1], h = new int[1], c = new int[1];
        ByteBuffer image = STBImage.stbi_load(png.toString(), w, h, c, 4);
        assertNotNull(image, "written: " + png);
        assertEquals(width, w[0]);
        assertEquals(height, h[0]);
        // These are byte offsets of row 2 and row height-3 at 4 bytes per pixel, for example
        // 2*320*4 = 2560 for a 320-wide image, so both rows stay off the outermost rows.
        int top = 2 * width * 4, bottom = (height - 3) * width * 4;
        assertEquals((byte) 255, image.get(top));
        assertEquals(0, image.get(top + 1));
        // 204 is 0.8 of 255, the red component of the background that isBackground expects.
        assertEquals((byte) 204, image.get(bottom), "background at the bottom");
        STBImage.stbi_image_free(image);
    }

    @Test
    void saveFrameBufferToFileWritesThePictureTheRightWayUp(@TempDir Path dir) {
        application().getBlitFrameBuffer().bind();
        // Binding first lets the test read the blit frame buffer's GL name, and unbinding it
        // before the call means the frame buffer is passed only by that id.
        int framebuffer = glGetInteger(GL_FRAMEBUFFER_BINDING);
        glBindFramebuffer(GL_FRAMEBUFFER, 0);
        Path png = dir.resolve("frame.png");
        new CanavsTest().saveFrameBufferToFile(framebuffer, width, height, png.toString());
        assertRedTop(png);
    }

    @Test
    void saveTextureToFileWritesToTheFileNamedInTheSaveDialog(@TempDir Path dir) {
        Path png = dir.resolve("picture.png");
        Display display = canvas().getDisplay();
        // answer the dialog as a user: type the file name, then press Enter
        display.timerExec(1500, () -> {
            // timerExec runnables run on the UI thread while the display dispatches events, so
            // these keys reach the dialog that saveTextureToFile opens.
            for (char ch : png.toString().toCharArray())
                key(display, ch, 0);
            key(display, '\r', SWT.CR);
        });
        // a dialog still open then is cancelled
        boolean[] open = { true };
        // From 10 s on, presses Escape once a second until the flag is cleared, so a dialog still
        // open cannot keep the call from returning.
        Runnable cancel = new Runnable() {
            public void run() {
                if (open[0]) {
                    key(display, (char) SWT.ESC, SWT.ESC);
                    display.timerExec(1000, this);
                }
            }
        };
        display.timerExec(10000, cancel);
        application().saveTextureToFile(width, height);
        // Clearing the flag after the call stops the Escape timer from scheduling itself again.
        open[0] = false;
        assertTrue(Files.exists(png));
        assertRedTop(png);
    }

    /**
     * Display.post feeds each key down and up into the platform's input queue, so a native dialog
     * receives them as typed keys.
     */
    private static void key(Display display, char character, int keyCode) {
        for (int type : new int[] { SWT.KeyDown, SWT.KeyUp }) {
            Event e = new Event();
            e.type = type;
            e.character = character;
            e.keyCode = keyCode;
            display.post(e);
        }
    }
}
