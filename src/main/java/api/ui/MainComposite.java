/*
 * Builds a two-column window area: a bordered container on the left that the OpenGL canvas fills,
 * and a narrow column on the right holding an empty label and a button. The constructor also
 * prepares OpenGL for the canvas. It makes the canvas context current, loads LWJGL capabilities
 * for that context, then sets the viewport to the canvas bounds. That order matters because each
 * step needs the one before it.
 */
package api.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.opengl.GLCanvas;
import org.eclipse.swt.opengl.GLData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL40;

public class MainComposite extends Composite {
    private GLCanvas canvas;
    private Composite canvasContainer;
    private Composite buttonContainer;

    public MainComposite(Composite parent, int style) {
        super(parent, style);
        // Two unequal columns: the canvas area grabs extra horizontal space, and the button column
        // fills vertically.
        setLayout(new GridLayout(2, false));
        canvasContainer = new Composite(this, SWT.BORDER);
        canvasContainer.setLayout(new FillLayout(SWT.HORIZONTAL));
        canvasContainer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));

        buttonContainer = new Composite(this, SWT.NONE);
        buttonContainer.setLayout(new GridLayout(1, false));
        buttonContainer.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, true, 1, 1));
        // An empty label occupies the first row above the button.
        new Label(buttonContainer, SWT.NONE);
        Button btnNewButton = new Button(buttonContainer, SWT.NONE);
        btnNewButton.setText("New Button");
        GLData data = new GLData();
        data.doubleBuffer = true;
        canvas = new GLCanvas(canvasContainer, SWT.NONE, data);
        // The context must be current before createCapabilities binds LWJGL functions to it, and
        // before glViewport is issued.
        canvas.setCurrent();
        GL.createCapabilities();
        Rectangle bounds = canvas.getBounds();
        GL40.glViewport(0, 0, bounds.width, bounds.height);
    }

    public GLCanvas getCanvas() {
        return canvas;
    }

    /**
     * Only swaps the stored reference; the given canvas is not placed in canvasContainer or made
     * current here.
     */
    public void setCanvas(GLCanvas canvas) {
        this.canvas = canvas;
    }

}
