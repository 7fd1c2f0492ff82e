/*
 * Opens an SWT window holding an OpenGL canvas, builds a scene containing one green box, and hands
 * both to an SWTGLApplication for rendering. Each mouse move over the canvas reads the depth value
 * under the cursor from the blit framebuffer's depth texture, unprojects it through the scene
 * camera, and prints the screen and world points. The order in run matters: the canvas context is
 * made current and GL capabilities are created before any GL call. saveFrameBufferToFile and
 * printGLInfo are standalone helpers that need that same current context.
 */
package internal;

import api.backend.SWTGLApplication;
import api.graphics.PbrMaterial;
import api.graphics.Scene;
import api.graphics.geometry.Box;

import java.nio.ByteBuffer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.opengl.GLCanvas;
import org.eclipse.swt.opengl.GLData;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.joml.Vector3f;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL40;
import org.lwjgl.opengl.GL45;
import org.lwjgl.stb.STBImageWrite;

public class CanavsTest {
    private Box box;
	private GLCanvas canvas;
	private SWTGLApplication application;

    public void createBox() {
        PbrMaterial material = new PbrMaterial();
        material.setAlbedo(new Vector3f(0.0f, 1.0f, 0.0f));
		material.setMetalness(0.9f);
        material.setRoughness(0.8f);
        material.setOpacity(1.0f);

        box = new Box(material);
        box.setupMesh();
        box.setMtl(material);
    }

    public void run() {
        Display display = new Display();
        Shell shell = new Shell(display);
        shell.setLayout(new FillLayout());

        GLData data = new GLData();
		data.doubleBuffer = true;

        canvas = new GLCanvas(shell, SWT.NONE, data);
		canvas.setCurrent();

        // Initialize OpenGL
        GL.createCapabilities();

		printGLInfo();

		Scene scene = new Scene();
		scene.init();

        createBox();
        box.setupMesh();
        scene.addDrawable(box);

        application = new SWTGLApplication(canvas, scene);
		
		shell.open();

		// Add event handling to the canvas
		canvas.addMouseMoveListener(new MouseMoveListener() {
            public void mouseMove(MouseEvent e) {
				float[] colorValue = new float[4];
				// Reads a single texel of the depth texture at the cursor. GL counts rows from the
				// bottom, so y is flipped against the canvas height: e.y = 10 on a 600-pixel-high
				// canvas reads row 590. Only colorValue[0] is used as the depth.
				GL45.glGetTextureSubImage(application.getBlitFrameBuffer().getDepthSampler().getHandle(),
					0,
					e.x,
					canvas.getSize().y - e.y,
					0,
					1,
					1,
					1,
					GL11.GL_RGBA,
					GL11.GL_FLOAT,
					colorValue
					);

				float[] viewport = new float[] {0 ,0, canvas.getSize().x, canvas.getSize().y };
				// The flipped window point, with the sampled depth as z, is mapped back to world
				// space using a viewport that covers the whole canvas.
				Vector3f realWorldPoint = scene.getCamera().unproject(new Vector3f(e.x, canvas.getSize().y - e.y, colorValue[0]), viewport);

				System.out.println("screen point: " + String.format("X: %d  Y: %d", e.x, e.y));
				System.out.println("wolrdPoint: " + String.format("X: %f  Y: %f Z: %f", realWorldPoint.x, realWorldPoint.y, realWorldPoint.z));
            }
        });

        // The loop blocks until the shell is closed; after that the display is disposed and the
        // JVM exits.
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }

		display.dispose();
        System.exit(0);
    }

    public void saveFrameBufferToFile(int framebuffer, int width, int height, String filename) {
		GL40.glBindFramebuffer(GL40.GL_FRAMEBUFFER, framebuffer);
		// Four RGBA bytes per pixel, so 800x600 needs 1,920,000 bytes.
		ByteBuffer buffer = BufferUtils.createByteBuffer(width * height * 4);
	
		// transfer to cpu
		GL11.glReadPixels(0, 0, width, height, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, buffer);
	
		// Flip the pixels vertically
        ByteBuffer flippedBuffer = BufferUtils.createByteBuffer(buffer.capacity());
        for (int y = 0; y < height; y++) {
            // glReadPixels returns the bottom row first, but PNG rows run from top to bottom, so
            // source row height-y-1 becomes row y; with height 600, row 599 becomes row 0.
            int srcPos = (height - y - 1) * width * 4;
            int dstPos = y * width * 4;
            for (int x = 0; x < width * 4; x++) {
                flippedBuffer.put(dstPos + x, buffer.get(srcPos + x));
            }
        }

		// Save the framebuffer texture to a file
		if (!STBImageWrite.stbi_write_png(filename, width, height, 4, flippedBuffer, width * 4)) {
			System.err.println("Failed to save framebuffer texture to file: " + filename);
		}
	
		// Rebinds the default framebuffer so later draws don't target the framebuffer that was
		// just read.
		GL40.glBindFramebuffer(GL40.GL_FRAMEBUFFER, 0);
	}

	public void printGLInfo() {
		String version = GL40.glGetString(GL40.GL_VERSION);
		System.out.println("OpenGL Version: " + version);
		
		String renderer = GL40.glGetString(GL40.GL_RENDERER);
		System.out.println("Renderer: " + renderer);
		
		String vendor = GL40.glGetString(GL40.GL_VENDOR);
		System.out.println("Vendor: " + vendor);
		
		String shadingLanguageVersion = GL40.glGetString(GL40.GL_SHADING_LANGUAGE_VERSION);
		System.out.println("Shading Language Version: " + shadingLanguageVersion);
		
		String extensions = GL40.glGetString(GL40.GL_EXTENSIONS);
		System.out.println("Extensions: " + extensions);
	}
	
}
