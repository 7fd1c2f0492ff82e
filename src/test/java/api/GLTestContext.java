package api;

import static org.lwjgl.opengl.GL45.*;

import api.backend.ApplicationContext;
import api.backend.SWTGLApplication;
import api.graphics.Scene;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.opengl.GLCanvas;
import org.eclipse.swt.opengl.GLData;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.joml.Vector3f;
import org.lwjgl.opengl.GL;

/**
 * The one GL context of the test run: a GLCanvas in a Shell, with a Scene and an SWTGLApplication
 * joined as CanavsTest joins them.
 */
public final class GLTestContext {
    public static final int WIDTH = 320, HEIGHT = 240;
    private static GLCanvas canvas;
    private static Scene scene;
    private static SWTGLApplication application;

    /**
     * Runs once per test run: a non-null canvas marks the context as built. Every accessor calls
     * this, so whichever test comes first builds it.
     */
    public static synchronized void init() {
        if (canvas != null)
            return;
        Display display = new Display();
        Shell shell = new Shell(display);
        shell.setLayout(new FillLayout());
        GLData data = new GLData();
        data.doubleBuffer = true;
        canvas = new GLCanvas(shell, SWT.NONE, data);
        // The canvas must be current before GL.createCapabilities, because LWJGL binds the
        // capabilities to the current context. Without that, no GL call works.
        canvas.setCurrent();
        GL.createCapabilities();
        scene = new Scene();
        scene.init();
        application = new SWTGLApplication(canvas, scene);
        shell.setSize(WIDTH, HEIGHT);
        shell.open();
        // The canvas size is read after the shell is sized and opened, so the viewport matches the
        // laid-out canvas.
        application.resize(canvas.getSize().x, canvas.getSize().y);
        // hand the camera controller to the InputMultiplexer
        canvas.notifyListeners(SWT.KeyUp, new Event());
    }

    /**
     * Sends an SWT event to the canvas, as SWT delivers it to the application's listeners.
     */
    public static void send(int type, int x, int y, char character, int keyCode, int count) {
        Event e = new Event();
        e.type = type;
        e.widget = canvas();
        e.x = x;
        e.y = y;
        // Every event reports the left button.
        e.button = 1;
        e.character = character;
        e.keyCode = keyCode;
        e.count = count;
        canvas().notifyListeners(type, e);
    }

    public static void mouse(int type, int x, int y) {
        send(type, x, y, '\0', 0, 0);
    }

    /**
     * Renders one frame into the application's frame buffers.
     */
    public static void render() {
        application().run();
    }

    /**
     * @return the resolved colour of the last frame at the pixel where the world point lies
     */
    public static float[] pixelAt(Vector3f world) {
        int[] mouse = mouseAt(world);
        // mouseAt counts y from the top and GL rows count from the bottom, so y is flipped back.
        // With a height of 240, mouse y 0 is row 239.
        return pixel(mouse[0], canvas().getSize().y - 1 - mouse[1]);
    }

    /**
     * @return the resolved colour of the last frame at the pixel, y counted from the bottom
     */
    public static float[] pixel(int x, int y) {
        float[] rgba = new float[4];
        // Reads one texel of level 0 of the blit frame buffer's colour texture as floats.
        // glGetTextureSubImage needs GL 4.5.
        glGetTextureSubImage(application().getBlitFrameBuffer().getColorSampler().getHandle(), 0,
                x, y, 0, 1, 1, 1, GL_RGBA, GL_FLOAT, rgba);
        return rgba;
    }

    /**
     * @return the SWT mouse position (y from the top) of the pixel where the world point lies
     */
    public static int[] mouseAt(Vector3f world) {
        Vector3f screen = scene().getCamera().project(world, ApplicationContext.getViewport());
        // project gives y from the bottom of the viewport. With a height of 240, screen y 10
        // becomes mouse y 229.
        return new int[] { (int) screen.x, canvas().getSize().y - 1 - (int) screen.y };
    }

    public static boolean isBackground(float[] rgba) {
        // The background is about (0.8, 1, 0.8), and each channel is allowed to drift by 0.02.
        return Math.abs(rgba[0] - 0.8f) < 0.02f && rgba[1] > 0.98f && Math.abs(rgba[2] - 0.8f) < 0.02f;
    }

    public static GLCanvas canvas() {
        init();
        return canvas;
    }

    public static Scene scene() {
        init();
        return scene;
    }

    public static SWTGLApplication application() {
        init();
        return application;
    }
}
