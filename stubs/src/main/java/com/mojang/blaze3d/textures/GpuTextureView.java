// Stand-in for Blaze3D's texture view: a named view a render pass draws into.
package com.mojang.blaze3d.textures;

public record GpuTextureView(String label) {
}
