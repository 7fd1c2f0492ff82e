#version 330 core
uniform sampler2DMS colorAttachment;
uniform sampler2DMS depthAttachment;
uniform int samples;

layout (location = 0) out vec4 fragColor;
layout (location = 1) out vec4 fragDepth;

// resolves the samples: the mean colour, and the nearest depth
void main() {
    ivec2 texel = ivec2(gl_FragCoord.xy);
    vec4 color = vec4(0.0);
    float depth = 1.0;
    for (int i = 0; i < samples; i++) {
        color += texelFetch(colorAttachment, texel, i);
        depth = min(depth, texelFetch(depthAttachment, texel, i).r);
    }
    fragColor = vec4(color.rgb / float(samples), 1.0);
    fragDepth = vec4(depth, 0.0, 0.0, 1.0);
}
