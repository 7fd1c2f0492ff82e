package api.input;

import org.eclipse.swt.widgets.Event;

public interface IEventHandler {

	/**
	 * 
	 * Handles the event.
	 *
	 * @param event Event to be handled.
	 * @return
	 *         <code>true</code> - If the event shall not be handled any further (single-handle!)
	 */
	boolean handle(Event event);
}
