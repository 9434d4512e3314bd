// Stand-in for VulkanMod's mapped buffer: a view of the bytes a uniform is read from.
package net.vulkanmod.vulkan.util;

import java.nio.ByteBuffer;

public class MappedBuffer {
    public final ByteBuffer buffer;

    private MappedBuffer(ByteBuffer buffer) { this.buffer = buffer; }

    public static MappedBuffer createFromBuffer(ByteBuffer buffer) { return new MappedBuffer(buffer); }
}
