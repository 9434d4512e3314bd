// Stand-in for Blaze3D's GPU buffer: it holds the bytes written to it; a closed one refuses to map.
package com.mojang.blaze3d.buffers;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class GpuBuffer implements AutoCloseable {
    public static final int USAGE_MAP_WRITE = 2, USAGE_UNIFORM = 128;
    public final String label;
    private final ByteBuffer bytes;
    private boolean closed;

    public GpuBuffer(String label, int size) {
        this.label = label;
        this.bytes = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    public boolean isClosed() { return closed; }
    public ByteBuffer bytes() { return bytes.duplicate().order(ByteOrder.LITTLE_ENDIAN); }

    @Override public void close() { closed = true; }

    public interface MappedView extends AutoCloseable {
        ByteBuffer data();

        @Override void close();
    }
}
