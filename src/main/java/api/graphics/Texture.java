package api.graphics;

import static org.lwjgl.opengl.GL45.*;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;

import org.lwjgl.BufferUtils;
import org.lwjgl.stb.STBImage;

/**
 * A GL texture: an image read with stb_image, or an attachment of a frame buffer.
 */
public class Texture {
    private static final String RESSOURCE_FOLDER = "/ressources/";

    private String path;
    private int handle;

    /**
     * @param path a file on disk, else a name in the classpath folder ressources/
     */
    public Texture(String path) {
        this.path = path;
    }

    Texture(int handle) {
        this.handle = handle;
    }

    /**
     * Reads the image and uploads it as a GL texture.
     */
    public void load() throws IOException {
        byte[] bytes;
        File file = new File(path);
        if (file.isFile()) {
            bytes = Files.readAllBytes(file.toPath());
        } else {
            try (InputStream is = getClass().getResourceAsStream(RESSOURCE_FOLDER + path)) {
                if (is == null)
                    throw new FileNotFoundException("Texture not found: " + path);
                bytes = is.readAllBytes();
            }
        }
        ByteBuffer data = BufferUtils.createByteBuffer(bytes.length).put(bytes).flip();
        int[] width = new int[1], height = new int[1], channels = new int[1];
        ByteBuffer pixels = STBImage.stbi_load_from_memory(data, width, height, channels, 4);
        if (pixels == null)
            throw new IOException("failed to read image " + path + ": " + STBImage.stbi_failure_reason());

        handle = glGenTextures();
        glBindTexture(GL_TEXTURE_2D, handle);
        glPixelStorei(GL_UNPACK_ALIGNMENT, 1);
        glTexImage2D(GL_TEXTURE_2D, 0, GL_RGBA8, width[0], height[0], 0, GL_RGBA, GL_UNSIGNED_BYTE, pixels);
        glGenerateMipmap(GL_TEXTURE_2D);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_REPEAT);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_REPEAT);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR_MIPMAP_LINEAR);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
        glBindTexture(GL_TEXTURE_2D, 0);
        STBImage.stbi_image_free(pixels);
    }

    /**
     * Same as {@link #load()}, for callers that don't handle the IOException.
     */
    public void generate() {
        try {
            load();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getHandle() {
        return handle;
    }

    /**
     * Reads the first component of the pixel at a screen position, y counted from the top.
     */
    public float readPixel(int x, int y) {
        int height = glGetTextureLevelParameteri(handle, 0, GL_TEXTURE_HEIGHT);
        float[] value = new float[4];
        glGetTextureSubImage(handle, 0, x, height - 1 - y, 0, 1, 1, 1, GL_RGBA, GL_FLOAT, value);
        return value[0];
    }
}
