package api;

import api.backend.SWTGLApplication;
import api.graphics.Scene;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.opengl.GLCanvas;
import org.eclipse.swt.opengl.GLData;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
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

    public static synchronized void init() {
        if (canvas != null)
            return;
        Display display = new Display();
        Shell shell = new Shell(display);
        shell.setLayout(new FillLayout());
        GLData data = new GLData();
        data.doubleBuffer = true;
        canvas = new GLCanvas(shell, SWT.NONE, data);
        canvas.setCurrent();
        GL.createCapabilities();
        scene = new Scene();
        scene.init();
        application = new SWTGLApplication(canvas, scene);
        shell.setSize(WIDTH, HEIGHT);
        shell.open();
        application.resize(canvas.getSize().x, canvas.getSize().y);
        // hand the camera controller to the InputMultiplexer
        canvas.notifyListeners(SWT.KeyUp, new org.eclipse.swt.widgets.Event());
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
