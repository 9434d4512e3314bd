// Stand-in for VulkanMod's GPU buffer: an id and the bytes it holds from offset 0.
package net.vulkanmod.vulkan.memory.buffer;

import java.nio.ByteBuffer;

public class Buffer {
    private static long ids;
    private final long id = ++ids;
    public final ByteBuffer data;

    public Buffer(ByteBuffer data) { this.data = data; }

    public long getId() { return id; }
    public long getOffset() { return 0; }
}
