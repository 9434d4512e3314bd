package net.obnofen.mc2.dof.util;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.Map;

import net.minecraft.class_279;

/**
 * One uniform buffer of a fixed name and size for a post chain pass. It is made on first use, put
 * under its name into the pass's custom uniforms, and made again when the chain changes.
 */
public class ManagedUniformBuffer {

    private final String name;
    private final int size;
    private GpuBuffer buffer;
    private class_279 chain;

    public ManagedUniformBuffer(String name, int size) {
        this.name = name;
        this.size = size;
    }

    public GpuBuffer get(class_279 chain, Map<String, GpuBuffer> customUniforms) {
        if (buffer == null || this.chain != chain) {
            // The old buffer belongs to the old chain's pass, which closes it with the chain.
            buffer = RenderSystem.getDevice().createBuffer(() -> name,
                    GpuBuffer.USAGE_UNIFORM | GpuBuffer.USAGE_MAP_WRITE, size);
            this.chain = chain;
            customUniforms.put(name, buffer);
        }
        return buffer;
    }

    /**
     * Answers whether the buffer was found closed when e was thrown; if so it is reset, so the
     * next get makes a new one.
     */
    public boolean resetIfClosed(RuntimeException e) {
        if (buffer == null || !buffer.isClosed()) return false;
        reset();
        return true;
    }

    public void reset() {
        if (buffer != null && !buffer.isClosed()) buffer.close();
        buffer = null;
        chain = null;
    }
}
