// Stand-in for a Beryl terrain vertex shader of another shape, which the foliage's patterns do not match.
#version 450

layout(location = 0) in vec3 Position;

void main() {
    gl_Position = vec4(Position, 1.0);
}
