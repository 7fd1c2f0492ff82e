package api.input;

import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseWheelListener;

/**
 * Common interface for the implementation of SWT-specific mouse listeners.
 */
public interface SWTMouseEventHandler extends MouseListener, MouseMoveListener, MouseWheelListener {
}
