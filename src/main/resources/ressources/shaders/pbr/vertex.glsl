#version 330 core
layout (location = 0) in vec3 aPosition;
layout (location = 1) in vec3 aNormal;
layout (location = 2) in vec2 aTexCoords;

uniform mat4 vp;
uniform mat4 model;
uniform mat3 normal;

out vec3 vNormal;
out vec2 vTexCoords;

void main() {
    vNormal = normal * aNormal;
    vTexCoords = aTexCoords;
    gl_Position = vp * model * vec4(aPosition, 1.0);
}
