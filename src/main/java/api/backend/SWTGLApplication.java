/*
 * Drives an OpenGL render loop on an SWT GLCanvas. The constructor registers this object and the
 * canvas in ApplicationContext, then creates the screen quad, the shaders and the listeners, and
 * starts a repeating paint timer. Each paint renders the scene into a 4-sample framebuffer,
 * resolves it through the blit shader into a single-sample framebuffer, then draws that texture
 * onto the canvas and swaps buffers. Resize replaces both framebuffers at the new size and passes
 * the size to the scene. Mouse and key events are forwarded to InputMultiplexer.
 */
package api.backend;

import static org.lwjgl.opengl.GL45.*;
import static org.lwjgl.stb.STBImageWrite.stbi_write_png;

import api.graphics.BlitFrameBuffer;
import api.graphics.IScene;
import api.graphics.MultiSampledFrameBuffer;
import api.graphics.Shader;
import api.graphics.geometry.ScreenQuad;
import api.input.InputMultiplexer;

import java.nio.ByteBuffer;

import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.opengl.GLCanvas;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.joml.Vector2i;
import org.joml.Vector3f;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;

public class SWTGLApplication {
	
	private final GLCanvas canvas;
	private final IScene scene;
	// For multisampling
	private MultiSampledFrameBuffer msFrameBuffer;
	private BlitFrameBuffer blitFrameBuffer;

	private Shader screenShader;
	private Shader blitShader;
	private ScreenQuad quad;
	/**
	 * Clear color used by both offscreen passes.
	 */
	private Vector3f bgColor = new Vector3f(0.8F, 1.0F, 0.8F);

	/**
	 * Set only by resize and used for the viewport in run; JOML initialises it to 0,0.
	 */
	private Vector2i canvasSize = new Vector2i();
	private IEventBroker eventBroker;

	/**
	 * Millisecond timestamp of the previous paint, used to compute the delta passed to
	 * scene.render; it starts at 0.
	 */
	private long lastFrame;

	public SWTGLApplication(GLCanvas canvas, IScene scene) {
		this.canvas = canvas;
		this.scene = scene;
		ApplicationContext.setApplication(this);
		ApplicationContext.setCanvas(canvas);

		createGlObjects();
	}

	public void createGlObjects() {
		quad = new ScreenQuad();
		blitShader = new Shader("shaders/blit shaders/vertex.glsl","shaders/blit shaders/frag.glsl");
				screenShader = new Shader("shaders/texture shader/vertex.glsl",
																									"shaders/texture shader/frag.glsl");

		// Both SWT repaints and the timer below reach run through this listener.
		canvas.addListener(SWT.Paint, e -> run());

		canvas.addListener(SWT.Resize, event -> resize(canvas.getSize().x, canvas.getSize().y));

		registerInputListener();
		Point canvasSize = canvas.getSize();
		// The canvas may not have a size yet; in that case the framebuffers are first created by
		// resize, and run needs them to exist before it is called.
		if (canvasSize.x > 1 && canvasSize.y > 1) {
			msFrameBuffer = new MultiSampledFrameBuffer(canvas.getSize().x, canvas.getSize().y, 4);
			blitFrameBuffer = new BlitFrameBuffer(canvas.getSize().x, canvas.getSize().y);
		}

		// start the animation loop
		Runnable periodicTask = new Runnable() {
			@Override
			public void run() {
				if (!canvas.isDisposed()) {
					Event paintEvent = new Event();
					paintEvent.type = SWT.Paint;
					canvas.notifyListeners(SWT.Paint, paintEvent);
					// Rescheduling every 41 ms gives about 24 frames per second (1000 / 41 ≈
					// 24.4); once the canvas is disposed no new run is scheduled, so the loop
					// ends.
					canvas.getDisplay().timerExec(41, this); // schedule next run
				}
			}
		};
		// Queues the first run on the UI thread instead of running it inline during construction.
		canvas.getDisplay().asyncExec(periodicTask);
	}

	private void registerInputListener() {
		canvas.addListener(SWT.MouseWheel, event -> InputMultiplexer.getInstance().handle(event));
		canvas.addListener(SWT.MouseDoubleClick, event -> InputMultiplexer.getInstance().handle(event));
		canvas.addListener(SWT.MouseDown, event -> InputMultiplexer.getInstance().handle(event));
		canvas.addListener(SWT.MouseUp, event -> InputMultiplexer.getInstance().handle(event));
		canvas.addListener(SWT.MouseMove, event -> InputMultiplexer.getInstance().handle(event));
		canvas.addListener(SWT.KeyDown, event -> InputMultiplexer.getInstance().handle(event));
		canvas.addListener(SWT.KeyUp, event -> InputMultiplexer.getInstance().handle(event));
	}

	public void run() {

		long currentFrame = System.currentTimeMillis();
		// Milliseconds elapsed since the previous paint.
		long delta = currentFrame - lastFrame;
		// Enable multisampling
		glEnable(GL_MULTISAMPLE);
		// Binding before the clear below makes the clear and the scene draw target the
		// multisampled buffer.
		msFrameBuffer.bind();
		glEnable(GL_DEPTH_TEST);
		
		//enable transparency
		glEnable(GL_BLEND);
		glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
		
		// Render the scene into the multisampled framebuffer
		glViewport(0, 0, canvasSize.x, canvasSize.y);
		glClearColor(bgColor.x, bgColor.y, bgColor.z, 1.0f);
		glClear(GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT);
		scene.render(delta);
		
		// Resolve the multisampled image into the blit framebuffer
		blitFrameBuffer.bind();
		glDisable(GL_DEPTH_TEST);
		blitShader.use();
		glClearColor(bgColor.x, bgColor.y, bgColor.z, 1.0f);
		glClear(GL_COLOR_BUFFER_BIT);
		// Multisampled color and depth go to texture units 0 and 1; the samples value must match
		// the 4 passed to MultiSampledFrameBuffer.
		blitShader.setSampler2D(GL_TEXTURE_2D_MULTISAMPLE, "colorAttachment", msFrameBuffer.getColorAttachment(), 0);
		blitShader.setSampler2D(GL_TEXTURE_2D_MULTISAMPLE, "depthAttachment", msFrameBuffer.getDepthAttachment(), 1);
		blitShader.setInt("samples", 4);
		quad.draw(blitShader, null);
		// Framebuffer 0 is the canvas's default framebuffer, which the next pass draws into.
		glBindFramebuffer(GL_FRAMEBUFFER, 0);

		// Draw the resolved texture on the default framebuffer
		glDisable(GL_DEPTH_TEST);
		glClearColor(1.0f, 1.0f, 1.0f, 1.0f); // Set a solid color (white in this case)
		glClear(GL_COLOR_BUFFER_BIT);
		screenShader.use();
		screenShader.setSampler2D(GL_TEXTURE_2D, "screenTexture", blitFrameBuffer.getColorSampler(), 0);
		quad.draw(screenShader, null);
		canvas.swapBuffers();

		// Stored after the frame, so the next delta runs from one paint start to the next.
		lastFrame = currentFrame;
	}

	public void resize(int width, int height) {
		// A zero size, as with a hidden or not yet laid out canvas, keeps the existing buffers.
		if (width < 1 || height < 1)
			return;

		canvasSize.set(width, height);
		glViewport(0, 0, width, height);
		ApplicationContext.setViewport(0, 0, width, height);

		// resize buffers
		if (msFrameBuffer != null) {
			// Both buffers are created together, so checking one is enough; their GL resources are
			// released before they are replaced.
			msFrameBuffer.cleanup();
			blitFrameBuffer.cleanUp();
		}
		msFrameBuffer = new MultiSampledFrameBuffer(width, height, 4);
		blitFrameBuffer = new BlitFrameBuffer(width, height);

		scene.resize(width, height);
	}

	public IScene getScene() {
		return scene;
	}

	public BlitFrameBuffer getBlitFrameBuffer() {
		return blitFrameBuffer;
	}

	public void setBlitFrameBuffer(BlitFrameBuffer blitFrameBuffer) {
		this.blitFrameBuffer = blitFrameBuffer;
	}

	/**
	 * Saves the resolved color texture as a PNG file chosen by the user.
	 * @param width
	 * @param height
	 */
	public void saveTextureToFile(int width, int height) {
		 // Create FileDialog to show save file dialog
        FileDialog fileDialog = new FileDialog(canvas.getShell(), SWT.SAVE);
        String path = fileDialog.open();

        if (path != null) {
            int textureId = blitFrameBuffer.getColorSampler().getHandle();

            // Read the texture pixels as RGBA bytes
            ByteBuffer buffer = BufferUtils.createByteBuffer(width * height * 4);
            // The caller must pass the texture's real size: for example, 800x600 needs 800 * 600 *
            // 4 = 1,920,000 bytes.
            glGetTextureImage(textureId, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, buffer);

            ByteBuffer flippedBuffer = BufferUtils.createByteBuffer(buffer.capacity());
            for (int y = 0; y < height; y++) {
                // OpenGL stores rows bottom-up and PNG top-down; with height 600, output row 0
                // takes source row 599.
                int srcPos = (height - y - 1) * width * 4;
                int dstPos = y * width * 4;
                for (int x = 0; x < width * 4; x++) {
                    flippedBuffer.put(dstPos + x, buffer.get(srcPos + x));
                }
            }

            // Save image using stb_image_write
            if (!stbi_write_png(path, width, height, 4, flippedBuffer, width * 4)) {
                System.err.println("Failed to save texture to file: " + path);
            }
        }
		
	}

	public IEventBroker getEventBroker() {
		return eventBroker;
	}

	public void setEventBroker(IEventBroker eventBroker) {
		this.eventBroker = eventBroker;
	}
}
