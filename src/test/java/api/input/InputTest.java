/*
 * Tests the InputMultiplexer singleton and the typed mouse and keyboard handlers with synthetic
 * SWT events aimed at the shared test canvas. Recorder handlers append their name to calls and
 * return a fixed result, so the list shows which handlers ran and in which order. Changes to the
 * multiplexer's handler list wait until the next event has been dispatched, and dispatch stops at
 * the first handler that returns true. The singleton outlives the test, so the test removes its
 * handlers at the end and sends one more event so those removals take effect.
 */
package api.input;

import static org.junit.jupiter.api.Assertions.*;

import api.GLTestContext;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Event;
import org.junit.jupiter.api.Test;

class InputTest {
    /**
     * JUnit creates a new test instance for each test method by default, so each test starts with
     * an empty list.
     */
    private final List<String> calls = new ArrayList<>();

    private static Event event(int type) {
        Event e = new Event();
        e.type = type;
        e.widget = GLTestContext.canvas();
        return e;
    }

    /**
     * Returns a handler that records name and reports stop as its result.
     */
    private IEventHandler recorder(String name, boolean stop) {
        return e -> {
            calls.add(name);
            return stop;
        };
    }

    @Test
    void multiplexerAppliesChangesAfterTheNextEventAndStopsAtTheFirstTrue() {
        InputMultiplexer mux = InputMultiplexer.getInstance();
        IEventHandler a = recorder("a", false), b = recorder("b", true), c = recorder("c", false);
        mux.insertEventHandler(a, 0);
        mux.insertEventHandler(b, 1);
        // Not yet in the list: inserting is deferred.
        assertFalse(mux.getEventHandlers().contains(a));
        mux.handle(event(SWT.KeyUp));
        // The pending inserts are applied only after this event, so no handler ran for it.
        assertEquals(List.of(), calls);

        // a returns false and the event goes on to b, which returns true, so handle returns true.
        assertTrue(mux.handle(event(SWT.KeyUp)));
        assertEquals(List.of("a", "b"), calls);

        // removed and pushed again before the next event: moved behind the others
        mux.removeEventHandler(a);
        mux.pushEventHandler(a);
        mux.insertEventHandler(c, 0);
        calls.clear();
        mux.handle(event(SWT.KeyUp));
        // This event still runs the old order; after it the removal, push and insert apply, giving
        // c, b, a.
        assertEquals(List.of("a", "b"), calls);
        calls.clear();
        mux.handle(event(SWT.KeyUp));
        // b stops the event, so a, now last, is not reached.
        assertEquals(List.of("c", "b"), calls);
        assertSame(a, mux.getEventHandlers().lastElement());

        mux.removeEventHandler(a);
        mux.removeEventHandler(b);
        mux.removeEventHandler(c);
        // Applies the three pending removals, leaving the singleton as it was.
        mux.handle(event(SWT.KeyUp));
        assertFalse(mux.getEventHandlers().contains(a) || mux.getEventHandlers().contains(b) || mux.getEventHandlers().contains(c));
    }

    @Test
    void mouseAndKeyboardHandlersDispatchByType() {
        MouseEventHandler mouse = new MouseEventHandler() {
            public boolean mouseDoubleClick(MouseEvent e) { calls.add("double"); return false; }
            public boolean mouseDown(MouseEvent e) { calls.add("down"); return false; }
            public boolean mouseUp(MouseEvent e) { calls.add("up"); return false; }
            public boolean mouseMove(MouseEvent e) { calls.add("move"); return false; }
            public boolean mouseScrolled(MouseEvent e) { calls.add("scroll"); return true; }
            public boolean mouseDragged(MouseEvent e) { calls.add("drag"); return true; }
        };
        // A MouseMove between MouseDown and MouseUp is reported as a drag and otherwise as a move,
        // a wheel event as scroll, and KeyDown calls no mouse callback.
        for (int type : new int[] { SWT.MouseMove, SWT.MouseDown, SWT.MouseMove, SWT.MouseUp, SWT.MouseMove,
                SWT.MouseWheel, SWT.MouseDoubleClick, SWT.KeyDown })
            mouse.handle(event(type));
        assertEquals(List.of("move", "down", "drag", "up", "move", "scroll", "double"), calls);
        // handle returns the callback's result, true for scrolling.
        assertTrue(mouse.handle(event(SWT.MouseWheel)));

        calls.clear();
        KeyboardEventHandler keyboard = new KeyboardEventHandler() {
            public boolean keyPressed(KeyEvent e) { calls.add("pressed " + e.character); return true; }
            public boolean keyReleased(KeyEvent e) { calls.add("released " + e.character); return false; }
        };
        Event key = event(SWT.KeyDown);
        key.character = 'z';
        assertTrue(keyboard.handle(key));
        key.type = SWT.KeyUp;
        assertFalse(keyboard.handle(key));
        // A mouse event calls neither key callback and yields false.
        assertFalse(keyboard.handle(event(SWT.MouseDown)));
        assertEquals(List.of("pressed z", "released z"), calls);
    }
}
