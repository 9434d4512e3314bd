// Stand-in for VulkanMod's drawer: the shared quad index buffer and the index buffer bind.
package net.vulkanmod.vulkan;

import net.vulkanmod.vulkan.memory.buffer.Buffer;
import net.vulkanmod.vulkan.memory.buffer.index.AutoIndexBuffer;

import org.lwjgl.vulkan.VkCommandBuffer;

import standin.game.Frame;

public class Drawer {
    private final AutoIndexBuffer quads = new AutoIndexBuffer();

    public AutoIndexBuffer getQuadsIndexBuffer() { return quads; }

    public void bindIndexBuffer(VkCommandBuffer commands, Buffer buffer, int indexType) {
        Frame.draws.add("vulkanmod bind index buffer " + buffer.getId() + " type " + indexType
                + " indices " + buffer.data.capacity() / (indexType == 0 ? 2 : 4));
    }
}
