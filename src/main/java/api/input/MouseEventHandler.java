package api.input;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;

/**
 * Generalized mouse event handler for the implementation of {@link IEventHandler}
 * .
 */
public interface MouseEventHandler extends IEventHandler {

	/**
	 * Whether the mouse is down.
	 */
	boolean[] mouseIsDown = new boolean[1];

	@Override
	default boolean handle(Event event) {

		switch (event.type) {
		case SWT.MouseDown:
			mouseIsDown[0] = true;
			return mouseDown(new org.eclipse.swt.events.MouseEvent(event));
		case SWT.MouseUp:
			mouseIsDown[0] = false;
			return mouseUp(new org.eclipse.swt.events.MouseEvent(event));
		case SWT.MouseMove:
			if (mouseIsDown[0]) {
				return mouseDragged(new org.eclipse.swt.events.MouseEvent(event));
			} else {
				return mouseMove(new org.eclipse.swt.events.MouseEvent(event));
			}
		case SWT.MouseDoubleClick:
			return mouseDoubleClick(new org.eclipse.swt.events.MouseEvent(event));
		case SWT.MouseWheel:
			return mouseScrolled(new org.eclipse.swt.events.MouseEvent(event));
		default:
			return false;
		}
	}

	/**
	 * Occurs when the mouse was double clicked.
	 * 
	 * @param mouseEvent
	 *            Triggering element of the event.
	 */
	boolean mouseDoubleClick(org.eclipse.swt.events.MouseEvent mouseEvent);

	/**
	 * Occurs when a mouse button is pressed.
	 * 
	 * @param e
	 *            Triggering element of the event.
	 */
	boolean mouseDown(org.eclipse.swt.events.MouseEvent e);

	/**
	 * Occurs when a mouse button is released.
	 * 
	 * @param e
	 *            Triggering element of the event.
	 */
	boolean mouseUp(org.eclipse.swt.events.MouseEvent e);

	/**
	 * Occurs when the mouse is moved while no button is down.
	 */
	boolean mouseMove(org.eclipse.swt.events.MouseEvent e);

	/**
	 * Occurs when the mouse is scrolled.
	 */
	boolean mouseScrolled(org.eclipse.swt.events.MouseEvent e);

	/**
	 * Occurs when the mouse is moved while a button is down.
	 */
	boolean mouseDragged(org.eclipse.swt.events.MouseEvent e);

}
