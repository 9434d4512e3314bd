// Stand-in for Blaze3D's GPU device: makes buffers and command encoders.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.buffers.GpuBuffer;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.shaders.ShaderType;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Supplier;

import net.minecraft.class_2960;

public class GpuDevice {
    /** The pipelines compiled so far, in order. */
    public final List<RenderPipeline> compiled = new ArrayList<>();

    public CommandEncoder createCommandEncoder() { return new CommandEncoder(); }

    /** Takes each stage's text from the source; a missing text fails as a compile error would. */
    public void precompilePipeline(RenderPipeline pipeline, BiFunction<class_2960, ShaderType, String> source) {
        pipeline.vertexSource = source.apply(pipeline.vertexShader, ShaderType.VERTEX);
        pipeline.fragmentSource = source.apply(pipeline.fragmentShader, ShaderType.FRAGMENT);
        if (pipeline.vertexSource == null || pipeline.fragmentSource == null) {
            pipeline.vertexSource = null;
            throw new IllegalStateException("Missing shader text for " + pipeline.location);
        }
        compiled.add(pipeline);
    }

    public GpuBuffer createBuffer(Supplier<String> label, int usage, int size) {
        return new GpuBuffer(label.get(), size);
    }
}
