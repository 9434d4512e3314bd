// Stand-in for VulkanMod's pipeline config: its uniform blocks and image descriptors, also read
// from a shader's JSON config; it and its blocks are their own builders.
package net.vulkanmod.vulkan.shader;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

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
        imageDescriptors.add(new ImageDescriptor(binding, name, texture));
        return this;
    }

    public PipelineConfig addImageDescriptor(ImageDescriptor image) {
        imageDescriptors.add(image);
        return this;
    }

    public PipelineConfig build() { return this; }

    /** From {"blocks": [{"binding", "stages", "uniforms": [[type, name]...]}...], "images": [[binding, type, name, texture]...]}. */
    public static PipelineConfig fromJson(String name, JsonObject json) {
        PipelineConfig config = builder();
        for (JsonElement element : json.getAsJsonArray("blocks")) {
            JsonObject block = element.getAsJsonObject();
            UB ub = UB.builder(block.get("binding").getAsInt(), block.get("stages").getAsInt());
            for (JsonElement uniform : block.getAsJsonArray("uniforms")) {
                ub.addUniform(uniform.getAsJsonArray().get(0).getAsString(), uniform.getAsJsonArray().get(1).getAsString());
            }
            config.addUB(ub);
        }
        for (JsonElement element : json.getAsJsonArray("images")) {
            JsonArray image = element.getAsJsonArray();
            config.addImageDescriptor(image.get(0).getAsInt(), image.get(1).getAsString(), image.get(2).getAsString(), image.get(3).getAsInt());
        }
        return config;
    }

    public record ImageDescriptor(int binding, String name, int texture) {}

    /** A uniform block: its binding and uniforms, each {type, name}; its stages and size are not kept. */
    public static class UB {
        public final int binding;
        public final List<String[]> uniforms = new ArrayList<>();

        private UB(int binding) {
            this.binding = binding;
        }

        public static UB builder(int binding, int stages) { return new UB(binding); }

        public UB addUniform(String type, String name) {
            uniforms.add(new String[] {type, name});
            return this;
        }

        public UB setSize(int size) { return this; }

        public UB build() { return this; }
    }
}
