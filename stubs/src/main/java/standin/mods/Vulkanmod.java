// The stand-in VulkanMod's start: its chunk renderer takes each section the level renderer rebuilds,
// and each Blaze3D pipeline is extended, and compiled into VulkanMod's own at the end of the level
// drawing of the frame it was precompiled in.
package standin.mods;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.class_310;
import net.vulkanmod.interfaces.shader.ExtendedRenderPipeline;
import net.vulkanmod.render.chunk.ChunkRenderer;
import net.vulkanmod.vulkan.shader.GraphicsPipeline;
import net.vulkanmod.vulkan.shader.Pipeline;
import net.vulkanmod.vulkan.shader.PipelineConfig;
import net.vulkanmod.vulkan.shader.SPIRVUtils;

public final class Vulkanmod {
    private static final List<Extended> PENDING = new ArrayList<>();

    public static void start() {
        class_310.method_1551().field_1769.vulkanmod = new ChunkRenderer()::rebuilt;
        RenderPipeline.extend = Extended::new;
        LevelRenderEvents.END_MAIN.register(context -> PENDING.removeIf(Extended::compile));
    }

    /** A Blaze3D pipeline as VulkanMod extends it: the pipeline VulkanMod compiled for it. */
    public static class Extended extends RenderPipeline implements ExtendedRenderPipeline {
        private GraphicsPipeline compiled;

        public Extended(RenderPipeline made) {
            super(made.location, made.vertexShader, made.fragmentShader);
            PENDING.add(this);
        }

        /** Compiles the pipeline once it has its texts. */
        private boolean compile() {
            if (vertexSource == null) return false;
            Pipeline.Builder builder = new Pipeline.Builder(List.of(), location.toString());
            builder.applyConfig(PipelineConfig.builder());
            builder.setShaderSrc(SPIRVUtils.ShaderKind.VERTEX_SHADER, vertexSource);
            builder.setShaderSrc(SPIRVUtils.ShaderKind.FRAGMENT_SHADER, fragmentSource);
            compiled = builder.createGraphicsPipeline();
            return true;
        }

        @Override public GraphicsPipeline getPipeline() { return compiled; }

        @Override public String toString() { return location + " through " + (getPipeline() == null ? "none" : getPipeline().name); }
    }
}
