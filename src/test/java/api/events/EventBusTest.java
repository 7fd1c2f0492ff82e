/*
 * Checks that the shared EventBus delivers each event once to a handler subscribed to its type,
 * even when it is subscribed twice, skips types it has no subscription for, and delivers nothing
 * after clear().
 */
package api.events;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class EventBusTest {

    @Test
    void handlersGetTheirTypesOnceUntilCleared() {
        EventBus bus = EventBus.getInstance();
        // The bus is a singleton, so it is cleared first to drop handlers that other tests left on
        // it.
        bus.clear();
        List<EventType> received = new ArrayList<>();
        EventHandler handler = event -> received.add(event.getType());
        handler.subscribe(EventType.OBJECT_ADDED, EventType.DELETE_OBJECT);
        handler.subscribe(EventType.OBJECT_ADDED);

        bus.notify(new CustomEvent(EventType.OBJECT_ADDED));
        bus.notify(new CustomEvent(EventType.ISOLATE));
        bus.notify(new CustomEvent(EventType.DELETE_OBJECT));
        assertEquals(List.of(EventType.OBJECT_ADDED, EventType.DELETE_OBJECT), received);

        bus.clear();
        bus.notify(new CustomEvent(EventType.OBJECT_ADDED));
        assertEquals(2, received.size());
    }
}
