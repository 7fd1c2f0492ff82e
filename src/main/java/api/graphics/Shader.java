/*
 * Wraps an OpenGL shader program. The constructor reads vertex and fragment source through the
 * resource loader, compiles each stage and links them into one program whose handle is kept in id.
 * Callers call begin or use to make the program current before any setter. Every setter looks up a
 * uniform location in this program and writes it with a glUniform call, and glUniform calls act on
 * whichever program is current. bindMaterial pushes the material's scalars and gives consecutive
 * texture units to the maps it has, and dispose frees the program.
 */
package api.graphics;

import api.utils.RessourceLoader;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector2f;
import org.joml.Vector3f;
import org.joml.Vector4f;

import static org.lwjgl.opengl.GL20.*;

public class Shader {
    private int id;
    private RessourceLoader ressourceLoader = new RessourceLoader();

    public Shader(String pathToVertexShader, String pathToFragmentShader) {
        loadAndCompile(pathToVertexShader, pathToFragmentShader);
    }

    private void loadAndCompile(String pathToVertexShader, String pathToFragmentShader) {
        String vSource = null;
        String fSource = null;
        try {
            vSource = ressourceLoader.loadResource(pathToVertexShader);
            fSource = ressourceLoader.loadResource(pathToFragmentShader);
        } catch (Exception e) {
            throw new RuntimeException("failed to load shader sources");
        }
        compile(vSource, fSource);
    }

    public void compile(String vSource, String fSource) {
        int vertexShader = glCreateShader(GL_VERTEX_SHADER);
        {
            glShaderSource(vertexShader, vSource);
            glCompileShader(vertexShader);

            // A stage that fails to compile throws with the driver's info log, so no program is
            // created for bad source.
            if (glGetShaderi(vertexShader, GL_COMPILE_STATUS) != GL_TRUE) {
                throw new IllegalStateException("Vertex shader compilation failed: " + glGetShaderInfoLog(vertexShader));
            }
        }

        int fragmentShader = glCreateShader(GL_FRAGMENT_SHADER);
        {
            glShaderSource(fragmentShader, fSource);
            glCompileShader(fragmentShader);

            if (glGetShaderi(fragmentShader, GL_COMPILE_STATUS) != GL_TRUE) {
                throw new IllegalStateException("Fragment shader compilation failed: " + glGetShaderInfoLog(fragmentShader));
            }
        }

        // id is overwritten on each call, so calling compile again replaces the handle this object
        // holds.
        id = glCreateProgram();

        glAttachShader(id, vertexShader);
        glAttachShader(id, fragmentShader);
        glLinkProgram(id);
        if (glGetProgrami(id, GL_LINK_STATUS) != GL_TRUE) {
            throw new IllegalStateException("Shader program linking failed: " + glGetProgramInfoLog(id));
        }
        // Both shaders are still attached to the linked program, so deleting them here only flags
        // them, and the driver frees them with the program.
        glDeleteShader(vertexShader);
        glDeleteShader(fragmentShader);
    }

    public void use() {
        glUseProgram(id);
    }

    public void bindMaterial(PbrMaterial mtl) {
        setFloat("u_roughness", mtl.getRoughness());
        setFloat("u_metalness", mtl.getMetalness());
        setFloat("u_opacity", mtl.getOpacity());
        // The albedo colour is written only when it is set, so a null colour leaves the uniform at
        // whatever value this program last held.
        if (mtl.getAlbedo() != null) {
            setVec3("u_albedo", mtl.getAlbedo());
        }
        // i is the next free texture unit, handed out in the order albedo, normal, metallic,
        // roughness. With only normal and roughness maps, they get units 0 and 1.
        int i = 0;
        if (mtl.getAlbedoMap() != null) {
            setSampler2D(GL_TEXTURE_2D, "albedoMap", mtl.getAlbedoMap(), i++);
            setInt("has_albedo_map", 1);
        } else {
            setInt("has_albedo_map", 0);
        }
        if (mtl.getNormalMap() != null) {
            setSampler2D(GL_TEXTURE_2D, "normalMap", mtl.getNormalMap(), i++);
            setInt("has_normal_map", 1);
        } else {
            setInt("has_normal_map", 0);
        }
        if (mtl.getMetalnessMap() != null) {
            setSampler2D(GL_TEXTURE_2D, "metallicMap", mtl.getMetalnessMap(), i++);
            setInt("has_metallic_map", 1);
        } else {
            setInt("has_metallic_map", 0);
        }
        if (mtl.getRoughnessMap() != null) {
            setSampler2D(GL_TEXTURE_2D, "roughnessMap", mtl.getRoughnessMap(), i++);
            setInt("has_roughness_map", 1);
        } else {
            setInt("has_roughness_map", 0);
        }
    }

    public void begin(Camera camera) {
        use();
        Matrix4f vp = camera.GetProjectionMatrix().mul(camera.GetViewMatrix());
        setMat4("vp", vp);
    }

    public void setSampler2D(int glTextureType, String name, Texture texture, int value) {
        int loc = glGetUniformLocation(id, name);
        // A location of -1 means the program has no active uniform with that name, so the write is
        // skipped without error and the texture is not bound.
        if (loc >= 0) {
            glUniform1i(loc, value);
            // The same unit index goes into the sampler uniform and selects the active unit, so
            // value 2 binds the texture on GL_TEXTURE2.
            glActiveTexture(GL_TEXTURE0 + value);
            glBindTexture(glTextureType, texture.getHandle());
        }
    }

    public void setInt(String name, int value) {
        int loc = glGetUniformLocation(id, name);
        if (loc >= 0)
            glUniform1i(loc, value);
    }

    public void setFloat(String name, float value) {
        int loc = glGetUniformLocation(id, name);
        if (loc >= 0)
            glUniform1f(loc, value);
    }

    public void setVec2(String name, Vector2f value) {
        int loc = glGetUniformLocation(id, name);
        if (loc >= 0) {
            glUniform2f(loc, value.x, value.y);
        }
    }

    public void setVec3(String name, Vector3f value) {
        int loc = glGetUniformLocation(id, name);
        if (loc >= 0) {
            glUniform3f(loc, value.x, value.y, value.z);
        }
    }

    public void setVec4(String name, Vector4f value) {
        int loc = glGetUniformLocation(id, name);
        if (loc >= 0) {
            glUniform4f(loc, value.x, value.y, value.z, value.w);
        }
    }

    public void setMat4(String name, Matrix4f value) {
        int loc = glGetUniformLocation(id, name);
        if (loc >= 0) {
            // JOML fills the array in column-major order, which matches passing false for
            // transpose.
            glUniformMatrix4fv(loc, false, value.get(new float[16]));
        }
    }

    public void setMat3(String name, Matrix3f value) {
        int loc = glGetUniformLocation(id, name);
        if (loc >= 0) {
            glUniformMatrix3fv(loc, false, value.get(new float[9]));
        }
    }

    // Property accessors
    public int getId() {
        return id;
    }

    /**
     * Replacing the handle does not delete the program it held before.
     */
    public void setId(int id) {
        this.id = id;
    }

    public RessourceLoader getRessourceLoader() {
        return ressourceLoader;
    }

    public void setRessourceLoader(RessourceLoader ressourceLoader) {
        this.ressourceLoader = ressourceLoader;
    }

    public void dispose() {
        // id keeps its old value after deletion, so this object must not be used again.
        glDeleteProgram(id);
    }
}
