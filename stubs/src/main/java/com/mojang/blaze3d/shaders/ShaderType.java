// Stand-in for Blaze3D's shader stages.
package com.mojang.blaze3d.shaders;

public enum ShaderType { VERTEX, FRAGMENT }
