/*
 * Holds static, process-wide references to the running SWTGLApplication, its GLCanvas and a
 * four-float viewport, so other code can reach them without passing them around. The
 * SWTGLApplication constructor sets the application and canvas, and its resize handler fills the
 * viewport. getWidth and getHeight read the canvas size on each call and throw if no canvas has
 * been set.
 */
package api.backend;

import org.eclipse.swt.opengl.GLCanvas;

/**
 * This class holds some context information about the currently running
 * application.
 */
public class ApplicationContext {
    private static SWTGLApplication application;
    private static GLCanvas canvas;
    private static final float[] viewport = new float[4];
    
    /**
     * Returns the GL handle of the depth sampler of the application's blit framebuffer, so it
     * needs the application set and its framebuffers created.
     */
    private static int getDepthMap() {
    	      return application.getBlitFrameBuffer(). getDepthSampler().getHandle();
    }
    public static SWTGLApplication getApplication() {
        return application;
    }

    public static void setApplication(SWTGLApplication application) {
        ApplicationContext.application = application;
    }

    public static int getWidth() {
        if (canvas == null)
            throw new RuntimeException("current context doesn t have a GLcanvas");
        return canvas.getSize().x;
    }

    public static int getHeight() {
        if (canvas == null)
            throw new RuntimeException("current context doesn t have a GLcanvas");
        return canvas.getSize().y;
    }

    public static GLCanvas getCanvas() {
        return canvas;
    }

    public static void setCanvas(GLCanvas canvas) {
        ApplicationContext.canvas = canvas;
    }

    /**
     * Returns the stored array itself, so writes by a caller change the shared viewport.
     */
    public static float[] getViewport() {
        return viewport;
    }

    /**
     * Stores the viewport bounds.
     * 
     * @param bounds 4 values: x,y Coordinates and width, height
     */
    public static void setViewport(float... bounds) {
        // Only the first four values are copied; any extra values are ignored.
        if (bounds.length < 4)
            throw new RuntimeException("viewport bounds re missing!");
        for (int i = 0; i < 4; i++) {
            viewport[i] = bounds[i];
        }
    }

}
