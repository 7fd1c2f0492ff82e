/*
 * Single shared registry that maps each EventType to a list of handlers. register creates a type's
 * list on first use and skips a handler already present (by equals). notify calls the handlers for
 * the event's type in registration order and does nothing for a type with no handlers. clear drops
 * every registration.
 */
package api.events;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EventBus {
	private HashMap<EventType, List<EventHandler>> eventHandlers;
	private static EventBus instance = new EventBus();

	private EventBus() {
		this.eventHandlers = new HashMap<>();
	}

	public void register(EventType event, EventHandler handler) {
		List<EventHandler> handlers = eventHandlers.get(event);
		if (handlers == null) {
			handlers = new ArrayList<>();
			this.eventHandlers.put(event, handlers);
		}
		if (!handlers.contains(handler)) {
			handlers.add(handler);
		}
		
	}

	public void notify(CustomEvent event) {
		// Notify the registered Eventhandlers that the event #event has occured
		List<EventHandler> handlers = this.eventHandlers.get(event.getType());
		if (handlers == null) {
			return;
		}
		for (EventHandler handler : handlers) {
			handler.handle(event);
		}
	}

	public static EventBus getInstance() {
		return instance;
	}
	
	public void clear() {
		eventHandlers.clear();
	}
}
