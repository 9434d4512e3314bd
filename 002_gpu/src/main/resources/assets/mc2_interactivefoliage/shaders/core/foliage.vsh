#version 330

// The GPU foliage: crossed quads swayed by the wind and pushed by nearby entities.

#define MC2_MAX_CELLS 16

layout(std140) uniform Globals {
    vec2 mc2_ScreenSize;
    float mc2_SkyDarken;
};

layout(std140) uniform FoliageSway {
    vec4 mc2_RegionOffset;
    vec4 mc2_CameraBlock;
    vec4 mc2_CameraOffset;
    vec4 mc2_SwayEdge;
    vec4 mc2_Weather;
    float mc2_GameTime;
    float mc2_SwayIntensity;
    float mc2_CalmSway;
};

layout(std140) uniform FoliageInteraction {
    int mc2_CellCount;
    vec4 mc2_CellBoundsMin;
    vec4 mc2_CellBoundsMax;
    vec4 mc2_CellPositions[MC2_MAX_CELLS];
    vec4 mc2_CellForces[MC2_MAX_CELLS];
};

layout(std140) uniform FoliageMatrices {
    mat4 mc2_ModelViewProj;
};

#moj_import <mc2_interactivefoliage:sway.glsl>

in vec3 Position;
in vec4 Color;
in vec2 UV0;
in ivec2 UV2;
in float SwayCell;
in float SwayWeights;

uniform sampler2D Sampler2;

out vec4 vertexColor;
out vec2 texCoord0;

void main() {
    vec3 pos = mc2_sway(Position + mc2_RegionOffset.xyz, mc2_RegionOffset.xyz, ivec3(mc2_CameraBlock.xyz),
            mc2_CameraOffset.xyz, mc2_GameTime, SwayCell, SwayWeights);
    gl_Position = mc2_ModelViewProj * vec4(pos, 1.0);
    vertexColor = Color * texelFetch(Sampler2, (UV2 & 255) / 16, 0);
    texCoord0 = UV0;
}
