package api.input;

import org.eclipse.swt.events.MouseEvent;

public interface IAbstractMouseEventHandler {
    /**
     * Mouse was double clicked.
     */
    void mouseDoubleClick(MouseEvent mouseEvent);

    /**
     * A mouse button was pressed.
     */
    void mouseDown(MouseEvent e);

    /**
     * A mouse button was released.
     */
    void mouseUP(MouseEvent e);

    /**
     * The mouse was scrolled.
     */
    void mouseScrolled(int amount);

    /**
     * The mouse was moved.
     */
    void mouseMoved(MouseEvent e);
}
