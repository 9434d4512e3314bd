// Stand-in for VulkanMod's pipeline and its builder: a pipeline keeps its name and config; its
// builder takes the vertex format (the attribute names in location order) and shader sources.
package net.vulkanmod.vulkan.shader;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public abstract class Pipeline {
    public final String name;
    public final PipelineConfig config;

    Pipeline(Builder builder) {
        name = builder.name;
        config = builder.config;
    }

    public void scheduleCleanUp() { System.out.println("vulkanmod pipeline " + name + " scheduled for clean-up"); }

    public static class Builder {
        private final List<String> format;
        private final String name;
        private PipelineConfig config;
        private final Map<SPIRVUtils.ShaderKind, String> sources = new EnumMap<>(SPIRVUtils.ShaderKind.class);

        public Builder(List<String> format, String name) {
            this.format = format;
            this.name = name;
        }

        public void applyConfig(PipelineConfig config) { this.config = config; }

        public void setShaderSrc(SPIRVUtils.ShaderKind kind, String source) { sources.put(kind, source); }

        /** Needs both stages; the built pipeline's sources are printed once. */
        public GraphicsPipeline createGraphicsPipeline() {
            if (config == null || sources.size() < 2) throw new IllegalStateException("Pipeline " + name + " lacks its config or a stage");
            System.out.println("vulkanmod pipeline " + name + " built, format " + format);
            sources.forEach((kind, source) -> System.out.print("--- " + kind + "\n" + source));
            return new GraphicsPipeline(this);
        }
    }
}
