// Stand-in for Polytone's shadow map: the light's matrix and the colour and depth views shadows are drawn into.
package net.mehvahdjukaar.polytone.content.shaders.shadow;

import com.mojang.blaze3d.textures.GpuTextureView;

import org.joml.Matrix4f;

/** Without its depth view, as an older Polytone's (start option --polytone-no-depth); see WithDepth. */
public class ShadowMap {
    /** Camera-relative: the light looks straight down from 64 blocks above the camera over 128 blocks. */
    private final Matrix4f matrix = new Matrix4f().setOrtho(-64, 64, -64, 64, 0, 128).lookAt(0, 64, 0, 0, 0, 0, 0, 0, -1);
    private final GpuTextureView color = new GpuTextureView("polytone shadow color");
    final GpuTextureView depth = new GpuTextureView("polytone shadow depth");

    public Matrix4f shadowMatrix() { return matrix; }

    public GpuTextureView colorTextureView() { return color; }

    public static class WithDepth extends ShadowMap {
        public GpuTextureView depthTextureView() { return depth; }
    }
}
