// Stand-in for Blaze3D's GPU buffer: it holds the bytes written to it; a closed one refuses to map.
package com.mojang.blaze3d.buffers;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class GpuBuffer implements AutoCloseable {
    public static final int USAGE_MAP_READ = 1, USAGE_MAP_WRITE = 2, USAGE_COPY_DST = 8, USAGE_UNIFORM = 128;
    public final String label;
    private final int usage;
    private final ByteBuffer bytes;
    private boolean closed;

    public GpuBuffer(String label, int usage, int size) {
        this.label = label;
        this.usage = usage;
        this.bytes = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    public int size() { return bytes.capacity(); }
    public int usage() { return usage; }
    public boolean isClosed() { return closed; }
    public ByteBuffer bytes() { return bytes.duplicate().order(ByteOrder.LITTLE_ENDIAN); }

    @Override public void close() { closed = true; }

    public interface MappedView extends AutoCloseable {
        ByteBuffer data();

        @Override void close();
    }
}
