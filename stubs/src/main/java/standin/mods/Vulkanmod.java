// The stand-in VulkanMod's start: its chunk renderer takes each section the level renderer rebuilds.
package standin.mods;

import net.minecraft.class_310;
import net.vulkanmod.render.chunk.ChunkRenderer;

public final class Vulkanmod {
    public static void start() {
        class_310.method_1551().field_1769.vulkanmod = new ChunkRenderer()::rebuilt;
    }
}
