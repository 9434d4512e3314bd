// Stand-in for VulkanMod's vertex buffer.
package net.vulkanmod.vulkan.memory.buffer;

import java.nio.ByteBuffer;

public class VertexBuffer extends Buffer {
    public VertexBuffer(ByteBuffer vertices) { super(vertices); }
}
