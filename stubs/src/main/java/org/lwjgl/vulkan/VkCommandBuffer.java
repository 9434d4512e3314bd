// Stand-in for LWJGL's Vulkan command buffer: there is no device here, so VK10 records what is
// sent to it in the frame's draw list.
package org.lwjgl.vulkan;

public class VkCommandBuffer {
}
