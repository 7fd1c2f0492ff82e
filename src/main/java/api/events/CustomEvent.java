package api.events;

/**
 * An event sent through the EventBus to the handlers registered for its type.
 */
public class CustomEvent {
	private final EventType type;

	public CustomEvent(EventType type) {
		this.type = type;
	}

	public EventType getType() {
		return type;
	}
}
