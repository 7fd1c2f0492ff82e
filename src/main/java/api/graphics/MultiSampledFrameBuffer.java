/*
 * Creates a frame buffer whose colour and depth are multisampled textures sharing one size and
 * sample count, so drawing into it is anti-aliased. bind() makes it the drawing target, the
 * getters expose both textures to a shader, and cleanup() deletes the buffer and the two textures.
 */
package api.graphics;

import static org.lwjgl.opengl.GL45.*;

/**
 * Frame buffer with a multisampled colour and depth texture, which the blit shader resolves.
 */
public class MultiSampledFrameBuffer {
    private final int fbo;
    private final Texture colorAttachment;
    private final Texture depthAttachment;

    public MultiSampledFrameBuffer(int width, int height, int samples) {
        fbo = glGenFramebuffers();
        glBindFramebuffer(GL_FRAMEBUFFER, fbo);
        colorAttachment = new Texture(createTexture(GL_RGBA8, width, height, samples));
        // A depth-format texture on the depth attachment keeps depth testing working while drawing
        // here, and it can still be sampled as a texture.
        depthAttachment = new Texture(createTexture(GL_DEPTH_COMPONENT32F, width, height, samples));
        glFramebufferTexture2D(GL_FRAMEBUFFER, GL_COLOR_ATTACHMENT0, GL_TEXTURE_2D_MULTISAMPLE,
                colorAttachment.getHandle(), 0);
        glFramebufferTexture2D(GL_FRAMEBUFFER, GL_DEPTH_ATTACHMENT, GL_TEXTURE_2D_MULTISAMPLE,
                depthAttachment.getHandle(), 0);
        if (glCheckFramebufferStatus(GL_FRAMEBUFFER) != GL_FRAMEBUFFER_COMPLETE)
            throw new IllegalStateException("multisampled framebuffer is not complete");
        glBindFramebuffer(GL_FRAMEBUFFER, 0);
    }

    private static int createTexture(int format, int width, int height, int samples) {
        int texture = glGenTextures();
        glBindTexture(GL_TEXTURE_2D_MULTISAMPLE, texture);
        // Both textures use the same sample count and fixed sample locations; if these differ
        // across attachments, GL reports the frame buffer incomplete and the check below throws.
        glTexImage2DMultisample(GL_TEXTURE_2D_MULTISAMPLE, samples, format, width, height, true);
        glBindTexture(GL_TEXTURE_2D_MULTISAMPLE, 0);
        return texture;
    }

    public void bind() {
        glBindFramebuffer(GL_FRAMEBUFFER, fbo);
    }

    public void cleanup() {
        glDeleteFramebuffers(fbo);
        glDeleteTextures(new int[] { colorAttachment.getHandle(), depthAttachment.getHandle() });
    }

    public Texture getColorAttachment() {
        return colorAttachment;
    }

    public Texture getDepthAttachment() {
        return depthAttachment;
    }
}
