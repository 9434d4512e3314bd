// Stand-in for the game's render target: its texture size.
package net.minecraft;

import com.mojang.blaze3d.textures.GpuTextureView;

public class class_276 {
    public int field_1482, field_1481;
    private final GpuTextureView color = new GpuTextureView("main color"), depth = new GpuTextureView("main depth");

    /**
     * Only the size is stored here and no textures are created for it, unlike the game's render
     * target.
     */
    public class_276(int width, int height) {
        this.field_1482 = width;
        this.field_1481 = height;
    }

    public GpuTextureView getColorTextureView() { return color; }
    public GpuTextureView getDepthTextureView() { return depth; }
}
