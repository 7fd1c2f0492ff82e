/*
 * Routes raw SWT key-down and key-up events to keyPressed and keyReleased, whose boolean result
 * tells the caller whether the event is consumed.
 */
package api.input;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;

public interface KeyboardEventHandler extends IEventHandler {

	@Override
	default boolean handle(Event event) {
		switch (event.type) {
		case SWT.KeyDown:
			return keyPressed(new org.eclipse.swt.events.KeyEvent(event));
		case SWT.KeyUp:
			return keyReleased(new org.eclipse.swt.events.KeyEvent(event));
		// Any other event type is reported as not consumed.
		default:
			return false;
		}
	}

	boolean keyPressed(org.eclipse.swt.events.KeyEvent e);

	boolean keyReleased(org.eclipse.swt.events.KeyEvent e);

}
