// Stand-in for VulkanMod's pipeline config: its uniform blocks and image descriptors; it and its
// blocks are their own builders.
package net.vulkanmod.vulkan.shader;

import java.util.ArrayList;
import java.util.List;

public class PipelineConfig {
    public final List<UB> ubs = new ArrayList<>();
    public final List<ImageDescriptor> imageDescriptors = new ArrayList<>();

    public static PipelineConfig builder() { return new PipelineConfig(); }

    public PipelineConfig addUB(UB block) {
        ubs.add(block);
        return this;
    }

    public PipelineConfig addImageDescriptor(int binding, String type, String name, int texture) {
        imageDescriptors.add(new ImageDescriptor(binding, type, name, texture));
        return this;
    }

    public PipelineConfig build() { return this; }

    public record ImageDescriptor(int binding, String type, String name, int texture) {}

    /** A uniform block: its binding, shader stages and uniforms, each {type, name}. */
    public static class UB {
        public final int binding, stages;
        public final List<String[]> uniforms = new ArrayList<>();

        private UB(int binding, int stages) {
            this.binding = binding;
            this.stages = stages;
        }

        public static UB builder(int binding, int stages) { return new UB(binding, stages); }

        public UB addUniform(String type, String name) {
            uniforms.add(new String[] {type, name});
            return this;
        }

        public UB build() { return this; }
    }
}
