// Stand-in for Blaze3D's GPU device: makes buffers and command encoders.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.buffers.GpuBuffer;

import java.util.function.Supplier;

public class GpuDevice {
    public CommandEncoder createCommandEncoder() { return new CommandEncoder(); }

    public GpuBuffer createBuffer(Supplier<String> label, int usage, int size) {
        return new GpuBuffer(label.get(), usage, size);
    }
}
