// Stand-in for the game's terrain vertex shader: chunk quads lit by the lightmap.
#version 330

layout(std140) uniform Globals {
    vec2 ScreenSize;
    float SkyDarken;
};

layout(std140) uniform Matrices {
    mat4 ModelViewProj;
};

in vec3 Position;
in vec4 Color;
in vec2 UV0;
in ivec2 UV2;

uniform sampler2D Sampler2;

out vec4 vertexColor;
out vec2 texCoord0;

void main() {
    gl_Position = ModelViewProj * vec4(Position, 1.0);
    vertexColor = Color * (1.0 - SkyDarken) * texelFetch(Sampler2, UV2 / 16, 0);
    texCoord0 = UV0;
}
