// Foliage on a Sable sub-level: the sway is bent into the sub-level's frame and the result placed
// at its pose. The including shader declares the mc2_SubLevel uniforms: the orientation (world to
// sub-level), the pose's position and rotation point, and the plot's origin.

vec2 mc2_subLevelWindDirection() {
    return (mc2_SubLevelOrientation * vec3(-1.0, 0.0, 0.0)).xz;
}

// A sway offset made in the level, turned into the sub-level's frame.
vec2 mc2_subLevelLevel(vec2 offset) {
    return (mc2_SubLevelOrientation * vec3(offset.x, 0.0, offset.y)).xz;
}

// pos is relative to the camera as if the plot stood where it is stored; it is swayed there, then
// turned about the rotation point and moved to the pose.
vec3 mc2_subLevelBend(vec3 pos, float swayCell, float swayWeights, float gameTime) {
    vec3 swayed = mc2_sway(pos, mc2_RegionOffset.xyz, ivec3(mc2_CameraBlock.xyz), mc2_CameraOffset.xyz,
            gameTime, swayCell, swayWeights);
    vec3 inPlot = swayed + mc2_CameraBlock.xyz + mc2_CameraOffset.xyz - mc2_SubLevelRotationPoint.xyz;
    vec3 placed = transpose(mc2_SubLevelOrientation) * inPlot + mc2_SubLevelPosition.xyz;
    return placed - mc2_CameraBlock.xyz - mc2_CameraOffset.xyz;
}

#ifdef MC2_SUB_LEVEL_SHADE
// Sable shades the sub-level's faces by how they face the light; the foliage follows.
float mc2_subLevelShade(vec3 normal) {
    vec3 turned = transpose(mc2_SubLevelOrientation) * normal;
    return 0.6 + 0.4 * clamp(turned.y * 0.5 + 0.5, 0.0, 1.0);
}
#endif
