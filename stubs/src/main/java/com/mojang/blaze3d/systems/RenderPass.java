// Stand-in for Blaze3D's render pass: a draw is recorded in the frame's draw list with its
// pipeline, targets, vertex count and uniform blocks.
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
    private RenderPipeline pipeline;
    private GpuBuffer vertices;

    RenderPass(String label, GpuTextureView color, GpuTextureView depth) {
        this.label = label;
        this.color = color;
        this.depth = depth;
    }

    public void setPipeline(RenderPipeline pipeline) {
        if (pipeline.vertexSource == null) throw new IllegalStateException("Pipeline " + pipeline.location + " was not compiled");
        this.pipeline = pipeline;
    }

    public void setUniform(String name, GpuBuffer buffer) { uniforms.put(name, buffer); }

    public void setVertexBuffer(int slot, GpuBuffer buffer) { vertices = buffer; }

    public void draw(int first, int count) {
        if (vertices == null || vertices.isClosed()) throw new IllegalStateException("No vertex buffer");
        Frame.draws.add("draw " + pipeline.location + " '" + label + "' into " + color.label() + "/" + depth.label()
                + " vertices " + count + " uniforms " + uniforms.keySet());
    }

    @Override public void close() {}
}
