#version 330 core
in vec3 vNormal;
in vec2 vTexCoords;

uniform vec3 u_albedo;
uniform float u_metalness;
uniform float u_roughness;
uniform float u_opacity;
uniform sampler2D albedoMap;
uniform sampler2D normalMap;
uniform sampler2D metallicMap;
uniform sampler2D roughnessMap;
uniform int has_albedo_map;
uniform int has_normal_map;
uniform int has_metallic_map;
uniform int has_roughness_map;

out vec4 fragColor;

// light coming from over the viewer's right shoulder, in world space
const vec3 lightDir = vec3(0.4, 0.8, 0.45);

void main() {
    vec3 albedo = has_albedo_map == 1 ? texture(albedoMap, vTexCoords).rgb : u_albedo;
    float metalness = has_metallic_map == 1 ? texture(metallicMap, vTexCoords).b : u_metalness;
    float roughness = has_roughness_map == 1 ? texture(roughnessMap, vTexCoords).g : u_roughness;

    // meshes without normals are drawn unlit
    if (length(vNormal) < 1e-4) {
        fragColor = vec4(albedo, u_opacity);
        return;
    }
    vec3 n = normalize(vNormal);
    vec3 l = normalize(lightDir);
    float diffuse = max(dot(n, l), 0.0);
    // metals reflect less diffuse light; rough surfaces spread the highlight
    vec3 color = albedo * (0.3 + 0.7 * diffuse * (1.0 - 0.5 * metalness));
    color += vec3(pow(diffuse, 2.0 + 30.0 * (1.0 - roughness)) * 0.2 * (1.0 - roughness));
    fragColor = vec4(color, u_opacity);
}
