// Stand-in for Blaze3D's std140 writer: scalars at 4-byte steps into the given buffer.
package com.mojang.blaze3d.buffers;

import java.nio.ByteBuffer;

import org.joml.Matrix4fc;

public class Std140Builder {
    private final ByteBuffer buffer;

    private Std140Builder(ByteBuffer buffer) { this.buffer = buffer; }

    public static Std140Builder intoBuffer(ByteBuffer buffer) { return new Std140Builder(buffer); }

    /**
     * Unlike Blaze3D's builder, which first rounds the position up to a 4-byte step, this writes
     * at the position as it stands.
     */
    public Std140Builder putFloat(float value) {
        buffer.putFloat(value);
        return this;
    }

    public Std140Builder putVec4(float x, float y, float z, float w) {
        buffer.position((buffer.position() + 15) & ~15);
        buffer.putFloat(x).putFloat(y).putFloat(z).putFloat(w);
        return this;
    }

    public Std140Builder putMat4f(Matrix4fc matrix) {
        buffer.position((buffer.position() + 15) & ~15);
        for (float value : matrix.get(new float[16])) buffer.putFloat(value);
        return this;
    }

    public Std140Builder putInt(int value) {
        buffer.putInt(value);
        return this;
    }
}
