#version 330 core
in vec2 vTexCoords;

uniform sampler2D screenTexture;

out vec4 fragColor;

void main() {
    fragColor = texture(screenTexture, vTexCoords);
}
