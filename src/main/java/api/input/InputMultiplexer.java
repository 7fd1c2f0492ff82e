package api.input;

import java.util.Iterator;
import java.util.Stack;
import java.util.Vector;

import org.eclipse.swt.widgets.Event;

/**
 * <p>
 * This class is a multiplexer for multiple full-screen events. This should not
 * be used for spatial elements.
 * </p>
 */
public class InputMultiplexer implements IEventHandler {

	private Vector<IEventHandler> eventHandlers = new Vector<>();

	/**
	 * Single instance this can be use to access this class.
	 */
	private static InputMultiplexer instance;

	/**
	 * Prevent instantiation from external.
	 */
	private InputMultiplexer() {
		// NO-OP
	}

	/**
	 * Changes to the handler list, applied after the next event has been handled.
	 */
	private Stack<Runnable> postIterationActions = new Stack<>();

	@Override
	public synchronized boolean handle(Event event) {
		try {
			Iterator<IEventHandler> iterator = eventHandlers.iterator();
			while (iterator.hasNext()) {
				IEventHandler handler = iterator.next();
				if (handler.handle(event))
					return true;
			}
			return false;
		} finally {
			while (!postIterationActions.isEmpty()) {
				postIterationActions.remove(0).run();
			}
		}
	}

	public void pushEventHandler(IEventHandler eventHandler) {
		Runnable task = () -> {
			if (!eventHandlers.contains(eventHandler)) {
				eventHandlers.add(eventHandler);
			}
		};

		postIterationActions.add(task);
	}

	/**
	 * 
	 * Inserts the event handler at the specified position.
	 *
	 * @param eventHandler Event handler to be inserted.
	 * @param index        Index at which the event handler shall be inserted.
	 */
	public void insertEventHandler(IEventHandler eventHandler, int index) {
		Runnable task = () -> {
			if (eventHandlers.contains(eventHandler)) {
				eventHandlers.remove(eventHandler);
			}

			eventHandlers.add(index, eventHandler);
		};

		postIterationActions.add(task);
	}

	public void removeEventHandler(IEventHandler eventHandler) {
		Runnable task = () -> {
			eventHandlers.remove(eventHandler);
		};

		postIterationActions.add(task);
	}

	/**
	 * 
	 * Fetches the {@link #eventHandlers} of this
	 * {@link api.input.InputMultiplexer}.
	 *
	 * @return {@link #eventHandlers}
	 */
	public Vector<IEventHandler> getEventHandlers() {
		return eventHandlers;
	}

	// -------------------------
	// METHODS FOR SINGLETON
	// -------------------------

	/**
	 * Fetches a reference to the singleton.
	 * 
	 * @return Returns the singleton instance.
	 */
	public static InputMultiplexer getInstance() {
		if (instance == null) {
			instance = new InputMultiplexer();
		}
		return instance;
	}
}
