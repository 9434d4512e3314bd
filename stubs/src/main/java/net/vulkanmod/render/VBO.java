// Stand-in for VulkanMod's VBO: the vertex buffer holding the vertices given to it.
package net.vulkanmod.render;

import java.nio.ByteBuffer;

import net.vulkanmod.vulkan.memory.buffer.VertexBuffer;

public class VBO {
    private final VertexBuffer vertexBuffer;

    public VBO(ByteBuffer vertices) {
        vertexBuffer = new VertexBuffer(vertices);
    }
}
