// Stand-in for VulkanMod's index buffer: its indices and their type, whose value is Vulkan's.
package net.vulkanmod.vulkan.memory.buffer;

import java.nio.ByteBuffer;

public class IndexBuffer extends Buffer {
    public final IndexType indexType;

    public IndexBuffer(ByteBuffer indices, IndexType indexType) {
        super(indices);
        this.indexType = indexType;
    }

    public enum IndexType {
        UINT16(0, 2), UINT32(1, 4);

        private final int value;
        public final int bytes;

        IndexType(int value, int bytes) {
            this.value = value;
            this.bytes = bytes;
        }
    }
}
