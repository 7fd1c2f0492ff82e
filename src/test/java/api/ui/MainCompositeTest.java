/*
 * Builds a MainComposite in a new shell and checks that its canvas holds a current GL context with
 * no error and that the composite has two children, with the canvas's parent first and the second
 * placed to its right. The finally block disposes the shell, makes the shared test canvas current
 * again and recreates GL capabilities, so later tests run on that context.
 */
package api.ui;

import static org.junit.jupiter.api.Assertions.*;

import api.GLTestContext;

import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL11;

class MainCompositeTest {

    @Test
    void glCanvasBesideAButtonColumn() {
        Shell shell = new Shell(GLTestContext.canvas().getDisplay());
        shell.setLayout(new FillLayout());
        try {
            MainComposite composite = new MainComposite(shell, 0);
            shell.setSize(400, 300);
            shell.layout(true, true);
            assertTrue(composite.getCanvas().isCurrent());
            assertNotNull(GL11.glGetString(GL11.GL_VERSION));
            assertEquals(GL11.GL_NO_ERROR, GL11.glGetError());

            Control[] columns = composite.getChildren();
            assertEquals(2, columns.length);
            assertSame(composite.getCanvas().getParent(), columns[0]);
            assertTrue(columns[1].getBounds().x >= columns[0].getBounds().x + columns[0].getBounds().width);
        } finally {
            shell.dispose();
            GLTestContext.canvas().setCurrent();
            GL.createCapabilities();
        }
    }
}
