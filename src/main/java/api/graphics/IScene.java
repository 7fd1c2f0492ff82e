/*
 * Scene contract: init, render given a delta, resize, last frame time, camera controller, and
 * disposal.
 */
package api.graphics;

import api.ui.CameraController;

public interface IScene extends IDisposable {
    void init();

    void render(long delta);

    void resize(int width, int height);

    long getLastFrame();

    CameraController getCameraController();
}
