// Stand-in for VulkanMod's shared quad index buffer: six indices a quad, grown to the vertices asked.
package net.vulkanmod.vulkan.memory.buffer.index;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import net.vulkanmod.vulkan.memory.buffer.IndexBuffer;

public class AutoIndexBuffer {
    private int vertices = -1;
    private IndexBuffer indexBuffer;

    public void checkCapacity(int needed) {
        if (needed <= vertices) return;
        vertices = needed;
        IndexBuffer.IndexType type = needed <= 65536 ? IndexBuffer.IndexType.UINT16 : IndexBuffer.IndexType.UINT32;
        ByteBuffer indices = ByteBuffer.allocateDirect(needed / 4 * 6 * type.bytes).order(ByteOrder.nativeOrder());
        for (int quad = 0; quad < needed / 4; quad++) {
            for (int corner : new int[] {0, 1, 2, 2, 3, 0}) {
                if (type == IndexBuffer.IndexType.UINT16) indices.putShort((short) (quad * 4 + corner));
                else indices.putInt(quad * 4 + corner);
            }
        }
        indexBuffer = new IndexBuffer(indices.flip(), type);
    }

    public IndexBuffer getIndexBuffer() { return indexBuffer; }
}
