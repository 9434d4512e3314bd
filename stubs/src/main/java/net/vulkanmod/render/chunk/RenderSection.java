// Stand-in for VulkanMod's render section: its block offsets.
package net.vulkanmod.render.chunk;

public class RenderSection {
    private final int xOffset, yOffset, zOffset;

    public RenderSection(int xOffset, int yOffset, int zOffset) {
        this.xOffset = xOffset;
        this.yOffset = yOffset;
        this.zOffset = zOffset;
    }

    public int xOffset() { return xOffset; }
    public int yOffset() { return yOffset; }
    public int zOffset() { return zOffset; }
}
