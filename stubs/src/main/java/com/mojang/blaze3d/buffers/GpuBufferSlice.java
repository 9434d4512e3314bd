// Stand-in for Blaze3D's buffer slice.
package com.mojang.blaze3d.buffers;

public record GpuBufferSlice() {
}
