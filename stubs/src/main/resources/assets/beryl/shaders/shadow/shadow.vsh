// Stand-in for Beryl's shadow vertex shader, in the plainest form that holds each text the foliage rewrites.
#version 450
#define COMPRESSED_VERTEX

layout(binding = 0) uniform UBO0 {
    mat4 LightSpaceMat;
};

layout(push_constant) uniform pushConstant {
    vec3 ChunkOffset;
};

#ifdef COMPRESSED_VERTEX
layout(location = 0) in uvec4 Position;
layout(location = 1) in uint PackedColor;
layout(location = 2) in uvec2 UV0;
#else
layout(location = 0) in vec3 Position;
layout(location = 1) in vec4 Color;
layout(location = 2) in vec2 UV0;
#endif
layout(location = 3) in ivec2 UV2;
layout(location = 4) in vec3 Normal;
layout(location = 5) in int BlockId;

layout(location = 0) out vec4 vertexColor;
layout(location = 1) out vec2 texCoord0;

const float UV_INV = 1.0 / 32768.0;

vec3 getVertexPosition() {
    return vec3(Position.xyz) + ChunkOffset;
}

void main() {
    const vec4 Color = unpackUnorm4x8(PackedColor);
    const uint uv = Position.a;
    const ivec2 UV2 = ivec2(bitfieldExtract(uv, 0, 8), bitfieldExtract(uv, 8, 8));
    vec4 position = vec4(getVertexPosition(), 1.0);
    gl_Position = LightSpaceMat * position;
    vertexColor = Color;
    texCoord0 = UV0 * UV_INV;
}
