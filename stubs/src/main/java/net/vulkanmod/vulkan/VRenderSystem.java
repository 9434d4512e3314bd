// Stand-in for VulkanMod's render state: the matrices' product as the MVP uniform's data, the
// primitive topology and the fog the shaders read.
package net.vulkanmod.vulkan;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import net.vulkanmod.vulkan.util.MappedBuffer;

import org.joml.Matrix4f;

public class VRenderSystem {
    public static final MappedBuffer MVP = MappedBuffer.createFromBuffer(ByteBuffer.allocateDirect(64).order(ByteOrder.nativeOrder()));
    public static final MappedBuffer fogColor = MappedBuffer.createFromBuffer(ByteBuffer.allocateDirect(16).order(ByteOrder.nativeOrder()));
    public static float fogStart = Float.MAX_VALUE, fogEnd = Float.MAX_VALUE;
    public static int topology;

    // Only the product given to applyMVP is read, so the matrices set one by one are not kept.
    public static void applyModelViewMatrix(Matrix4f matrix) { }
    public static void applyProjectionMatrix(Matrix4f matrix) { }
    public static void applyMVP(Matrix4f modelView, Matrix4f projection) { new Matrix4f(projection).mul(modelView).get(MVP.buffer); }
    public static void setPrimitiveTopologyGL(int mode) { topology = mode; }
}
