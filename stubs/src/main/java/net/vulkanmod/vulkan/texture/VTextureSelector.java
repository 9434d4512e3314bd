// Stand-in for VulkanMod's texture selector: binding a pipeline's samplers is recorded in the
// frame's draw list.
package net.vulkanmod.vulkan.texture;

import net.vulkanmod.vulkan.shader.Pipeline;

import standin.game.Frame;

public class VTextureSelector {
    public static void bindShaderTextures(Pipeline pipeline) {
        Frame.draws.add("vulkanmod textures " + pipeline.name + " " + pipeline.config.imageDescriptors.stream()
                .map(image -> image.binding() + " " + image.name() + " texture " + image.texture()).toList());
    }
}
