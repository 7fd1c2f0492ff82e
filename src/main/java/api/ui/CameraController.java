/*
 * Combines mouse and keyboard handling for cameras; an event reaches the keyboard handler only
 * when the mouse handler returns false.
 */
package api.ui;

import api.input.KeyboardEventHandler;
import api.input.MouseEventHandler;

import org.eclipse.swt.widgets.Event;

public interface CameraController extends MouseEventHandler, KeyboardEventHandler {
    @Override
    default boolean handle(Event event) {
        return MouseEventHandler.super.handle(event) || KeyboardEventHandler.super.handle(event);
    }

    void freezeCamera(boolean freeze);
}
