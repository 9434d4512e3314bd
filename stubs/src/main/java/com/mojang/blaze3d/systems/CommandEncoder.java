// Stand-in for Blaze3D's command encoder: maps a buffer's own bytes and notes the write in the frame.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.buffers.GpuBuffer;

import com.mojang.blaze3d.textures.GpuTextureView;

import java.nio.ByteBuffer;
import java.util.function.Supplier;

import standin.game.Frame;

public class CommandEncoder {
    public RenderPass createRenderPass(Supplier<String> label, GpuTextureView color, GpuTextureView depth) {
        return new RenderPass(label.get(), color, depth);
    }

    /**
     * The read flag and the buffer's usage are ignored, so any open buffer maps. Blaze3D also
     * refuses a write map of a buffer whose usage lacks USAGE_MAP_WRITE. The view's close here
     * does nothing, where Blaze3D unmaps.
     */
    public GpuBuffer.MappedView mapBuffer(GpuBuffer buffer, boolean read, boolean write) {
        if (buffer.isClosed()) throw new IllegalStateException("Buffer already closed");
        ByteBuffer data = buffer.bytes();
        if (write) Frame.written.add(buffer);
        return new GpuBuffer.MappedView() {
            @Override public ByteBuffer data() { return data; }
            @Override public void close() {}
        };
    }
}
