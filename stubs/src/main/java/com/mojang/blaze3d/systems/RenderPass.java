// Stand-in for Blaze3D's render pass: a draw is recorded in the frame's draw list with its
// pipeline, targets, vertex count, uniform blocks and samplers.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.textures.GpuTextureView;

import java.util.LinkedHashMap;
import java.util.Map;

import standin.game.Frame;

public class RenderPass implements AutoCloseable {
    private final String label;
    private final GpuTextureView color, depth;
    private final Map<String, GpuBuffer> uniforms = new LinkedHashMap<>();
    private final Map<String, GpuTextureView> samplers = new LinkedHashMap<>();
    private RenderPipeline pipeline;
    private GpuBuffer vertices;

    RenderPass(String label, GpuTextureView color, GpuTextureView depth) {
        this.label = label;
        this.color = color;
        this.depth = depth;
    }

    /**
     * This throws unless GpuDevice.precompilePipeline has given the pipeline its texts, whereas
     * Blaze3D's device compiles a pipeline it has not seen when a pass first uses it.
     */
    public void setPipeline(RenderPipeline pipeline) {
        if (pipeline.vertexSource == null) throw new IllegalStateException("Pipeline " + pipeline.location + " was not compiled");
        this.pipeline = pipeline;
    }

    public void setUniform(String name, GpuBuffer buffer) { uniforms.put(name, buffer); }

    public void bindSampler(String name, GpuTextureView texture) { samplers.put(name, texture); }

    /**
     * The slot is ignored and only the last buffer set is kept; Blaze3D's pass keeps one buffer
     * per slot.
     */
    public void setVertexBuffer(int slot, GpuBuffer buffer) { vertices = buffer; }

    /**
     * first is ignored and nothing reaches a GPU: the draw is only appended as a text line to
     * Frame.draws, which the tests read back.
     */
    public void draw(int first, int count) {
        if (vertices == null || vertices.isClosed()) throw new IllegalStateException("No vertex buffer");
        Frame.draws.add("draw " + pipeline + " '" + label + "' into " + color.label() + "/" + depth.label()
                + " vertices " + count + " uniforms " + uniforms.keySet() + (samplers.isEmpty() ? "" : " samplers " + samplers.keySet()));
    }

    @Override public void close() {}
}
