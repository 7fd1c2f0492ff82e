/*
 * Allocates a frame buffer with two single-sample colour textures of the given size, an RGBA8
 * colour and a one-channel float, and routes fragment outputs 0 and 1 to them. bind() makes it the
 * current target, the getters hand out the textures for sampling or read-back, and cleanUp()
 * deletes the buffer and both textures.
 */
package api.graphics;

import static org.lwjgl.opengl.GL45.*;

/**
 * Frame buffer that receives the resolved picture: the colour, and the depth as a float colour
 * texture that can be read back at a screen position.
 */
public class BlitFrameBuffer {
    private final int fbo;
    private final Texture colorSampler;
    private final Texture depthSampler;

    public BlitFrameBuffer(int width, int height) {
        fbo = glGenFramebuffers();
        glBindFramebuffer(GL_FRAMEBUFFER, fbo);
        colorSampler = new Texture(createTexture(GL_RGBA8, width, height));
        // GL_R32F keeps one full float per pixel, so Texture.readPixel returns the stored value
        // rather than a value rounded to a byte.
        depthSampler = new Texture(createTexture(GL_R32F, width, height));
        glFramebufferTexture2D(GL_FRAMEBUFFER, GL_COLOR_ATTACHMENT0, GL_TEXTURE_2D, colorSampler.getHandle(), 0);
        glFramebufferTexture2D(GL_FRAMEBUFFER, GL_COLOR_ATTACHMENT1, GL_TEXTURE_2D, depthSampler.getHandle(), 0);
        // Without this list only output 0 is written; naming both attachments lets a shader write
        // colour to location 0 and depth to location 1.
        glDrawBuffers(new int[] { GL_COLOR_ATTACHMENT0, GL_COLOR_ATTACHMENT1 });
        if (glCheckFramebufferStatus(GL_FRAMEBUFFER) != GL_FRAMEBUFFER_COMPLETE)
            throw new IllegalStateException("blit framebuffer is not complete");
        glBindFramebuffer(GL_FRAMEBUFFER, 0);
    }

    private static int createTexture(int format, int width, int height) {
        int texture = glGenTextures();
        glBindTexture(GL_TEXTURE_2D, texture);
        glTexStorage2D(GL_TEXTURE_2D, 1, format, width, height);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_NEAREST);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_NEAREST);
        glBindTexture(GL_TEXTURE_2D, 0);
        return texture;
    }

    public void bind() {
        glBindFramebuffer(GL_FRAMEBUFFER, fbo);
    }

    public void cleanUp() {
        glDeleteFramebuffers(fbo);
        glDeleteTextures(new int[] { colorSampler.getHandle(), depthSampler.getHandle() });
    }

    public Texture getColorSampler() {
        return colorSampler;
    }

    public Texture getDepthSampler() {
        return depthSampler;
    }
}
