/*
 * Holds the scalar and texture inputs of a physically based material and frees its textures on
 * dispose. Values are stored as given, with no range check, and any map may be null.
 */
package api.graphics;

import static org.lwjgl.opengl.GL11.glDeleteTextures;

import org.joml.Vector3f;

/**
 * Metalness/roughness material: constant values, each of which a texture map can replace.
 */
public class PbrMaterial extends Material {
    private String name;
    private Vector3f albedo;
    private Texture albedoMap;
    private Texture normalMap;
    /**
     * The metalness and roughness defaults hold only for the no-argument constructor; the full
     * constructor overwrites both.
     */
    private float metalness = 0.04f;
    private float roughness = 0.5f;
    /**
     * Neither constructor sets opacity, so it stays 1 until setOpacity is called.
     */
    private float opacity = 1.0f;
    private Texture metalnessMap;
    private Texture roughnessMap;

    /**
     * Leaves name, albedo and every map null, with the default scalars.
     */
    public PbrMaterial() {
    }

    public PbrMaterial(String name, Vector3f albedo, Texture albedoMap, Texture normalMap, float metalness,
            float roughness, Texture metalnessMap, Texture roughnessMap) {
        this.name = name;
        this.albedo = albedo;
        this.albedoMap = albedoMap;
        this.normalMap = normalMap;
        this.metalness = metalness;
        this.roughness = roughness;
        this.metalnessMap = metalnessMap;
        this.roughnessMap = roughnessMap;
    }

    public Vector3f getAlbedo() {
        return albedo;
    }

    public void setAlbedo(Vector3f albedo) {
        this.albedo = albedo;
    }

    public Texture getAlbedoMap() {
        return albedoMap;
    }

    public void setAlbedoMap(Texture albedoMap) {
        this.albedoMap = albedoMap;
    }

    public Texture getNormalMap() {
        return normalMap;
    }

    public void setNormalMap(Texture normalMap) {
        this.normalMap = normalMap;
    }

    public float getMetalness() {
        return metalness;
    }

    public void setMetalness(float metalness) {
        this.metalness = metalness;
    }

    public float getRoughness() {
        return roughness;
    }

    public void setRoughness(float roughness) {
        this.roughness = roughness;
    }

    public float getOpacity() {
        return opacity;
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    public Texture getMetalnessMap() {
        return metalnessMap;
    }

    public void setMetalnessMap(Texture metalnessMap) {
        this.metalnessMap = metalnessMap;
    }

    public Texture getRoughnessMap() {
        return roughnessMap;
    }

    public void setRoughnessMap(Texture roughnessMap) {
        this.roughnessMap = roughnessMap;
    }

    @Override
    public void dispose() {
        // Null maps are skipped, so a material with no textures deletes nothing. Only the GL
        // textures are deleted; the fields keep their Texture objects and old handles.
        for (Texture map : new Texture[] { albedoMap, normalMap, metalnessMap, roughnessMap }) {
            if (map != null)
                glDeleteTextures(map.getHandle());
        }
    }
}
