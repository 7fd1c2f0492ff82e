package api.utils;

import api.backend.ApplicationContext;

public class ScreenUtils {

	/**
	 * this method reads the depth value of the framebuffer at the given screen (mouse) position
	 * @param screenX
	 * @param screenY
	 */
	public static float readDepth(int screenX, int screenY) {
		return ApplicationContext.getApplication().getBlitFrameBuffer().getDepthSampler().readPixel(screenX, screenY);
	}
}
