// The sway of foliage: the wind, calmer in clear weather, and the push of nearby entities.
// The including shader declares the FoliageSway and FoliageInteraction uniforms and
// MC2_MAX_CELLS; with MC2_NO_UNIFORM_ARRAYS it also defines mc2_cellPosition(i) and
// mc2_cellForce(i).

const vec2 MC2_WIND_DIRECTION = vec2(-1.0, 0.0);

#ifndef MC2_NO_UNIFORM_ARRAYS
#define mc2_cellPosition(i) mc2_CellPositions[i]
#define mc2_cellForce(i) mc2_CellForces[i]
#endif

// Pushes away from each cell within its reach (w), harder the closer.
vec2 mc2_push(vec3 world) {
    vec2 push = vec2(0.0);
    for (int i = 0; i < MC2_MAX_CELLS; i++) {
        if (i >= mc2_CellCount) break;
        vec4 cell = mc2_cellPosition(i);
        vec2 away = world.xz - cell.xz;
        float d = length(away);
        if (d > 0.001 && d < cell.w) {
            push += away / d * (1.0 - d / cell.w) * mc2_cellForce(i).w;
        }
    }
    return push;
}

// pos is relative to the camera; the result too. swayWeights is 0 at the roots and 1 at the tips,
// swayCell sets the phase of the block.
vec3 mc2_sway(vec3 pos, vec3 regionOffset, ivec3 cameraBlockPos, vec3 cameraOffset,
        float gameTime, float swayCell, float swayWeights) {
    vec3 world = pos + vec3(cameraBlockPos) + cameraOffset;
    float fade = clamp((mc2_SwayEdge.x - length(pos)) / 8.0, 0.0, 1.0) * swayWeights;
    float wind = mix(mc2_CalmSway, 1.0, mc2_Weather.x) * mc2_SwayIntensity;
    vec2 offset = MC2_WIND_DIRECTION * sin(gameTime * 0.08 + swayCell * 0.37) * 0.1 * wind * fade;
    vec2 push = mc2_push(world) * 0.4 * fade;
    pos.xz += offset + push;
    return pos;
}
