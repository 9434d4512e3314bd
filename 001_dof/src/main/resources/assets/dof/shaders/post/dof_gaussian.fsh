#version 330

// One direction of a separable gaussian blur: pass 0 blurs across, pass 1 down. Each pixel's
// radius grows with its distance from the focus, so what is in focus stays sharp.

uniform sampler2D InSampler;
uniform sampler2D DepthSampler;

layout(std140) uniform DofParamsUniforms {
    float ViewWidth;
    float ViewHeight;
    float HitDistance;
    float CurrentBlur;
    float CinematicBlur;
    float CinematicRefDistance;
    int PassIndex;
    float HitSizeX;
    float HitSizeY;
    int Samples;
    float BlurIntensity;
    float NearBlur;
};

in vec2 texCoord;
out vec4 fragColor;

const float NEAR = 0.05;
const float FAR = 1000.0;

float linearDepth(vec2 uv) {
    float z = texture(DepthSampler, uv).r * 2.0 - 1.0;
    return 2.0 * NEAR * FAR / (FAR + NEAR - z * (FAR - NEAR));
}

// 0 in focus, up to 1 far from it; nearer than the focus only with near blur on.
float blurAmount(vec2 uv) {
    float depth = linearDepth(uv);
    float behind = clamp((depth - HitDistance) / max(HitDistance, 1.0), 0.0, 1.0);
    float before = clamp((HitDistance - depth) / max(HitDistance, 1.0), 0.0, 1.0) * NearBlur;
    float focus = max(behind, before) * CurrentBlur;
    float cinematic = clamp((depth - CinematicRefDistance) / max(CinematicRefDistance, 1.0), 0.0, 1.0) * CinematicBlur;
    return max(focus, cinematic) * BlurIntensity;
}

void main() {
    float radius = blurAmount(texCoord) * 8.0;
    if (radius < 0.01) {
        fragColor = texture(InSampler, texCoord);
        return;
    }
    vec2 texel = PassIndex == 0 ? vec2(1.0 / ViewWidth, 0.0) : vec2(0.0, 1.0 / ViewHeight);
    int taps = max(Samples / 2, 1);
    float sigma = radius / 2.0;
    vec4 sum = vec4(0.0);
    float weights = 0.0;
    for (int i = -taps; i <= taps; i++) {
        float x = float(i) * radius / float(taps);
        float w = exp(-(x * x) / (2.0 * sigma * sigma));
        sum += texture(InSampler, texCoord + texel * x) * w;
        weights += w;
    }
    fragColor = sum / weights;
}
