// Stand-in for LWJGL's Vulkan 1.0 commands VulkanMod's draws use: each is recorded in the frame's
// draw list.
package org.lwjgl.vulkan;

import java.nio.LongBuffer;
import java.util.ArrayList;
import java.util.List;

import standin.game.Frame;

public class VK10 {
    /**
     * The command buffer argument is ignored, and unlike LWJGL nothing checks that offsets holds
     * at least as many values as buffers has remaining.
     */
    public static void vkCmdBindVertexBuffers(VkCommandBuffer commands, int firstBinding, LongBuffer buffers, LongBuffer offsets) {
        List<Long> ids = new ArrayList<>(), at = new ArrayList<>();
        for (int i = 0; i < buffers.remaining(); i++) {
            ids.add(buffers.get(buffers.position() + i));
            at.add(offsets.get(offsets.position() + i));
        }
        Frame.draws.add("vkCmdBindVertexBuffers first " + firstBinding + " buffers " + ids + " offsets " + at);
    }

    public static void vkCmdDrawIndexed(VkCommandBuffer commands, int indexCount, int instanceCount, int firstIndex,
            int vertexOffset, int firstInstance) {
        Frame.draws.add("vkCmdDrawIndexed indices " + indexCount + " instances " + instanceCount + " first index "
                + firstIndex + " vertex offset " + vertexOffset + " first instance " + firstInstance);
    }
}
