/*
 * Callback for CustomEvent; subscribe registers this handler on the shared EventBus for each given
 * type.
 */
package api.events;

public interface EventHandler {
	public void handle(CustomEvent event);
	
	public default void subscribe(EventType... types) {
		for(EventType type: types) {
			EventBus.getInstance().register(type, this);
		}
	}
}
