// Stand-in for VulkanMod's extension of Blaze3D's pipelines: the pipeline VulkanMod draws one with.
package net.vulkanmod.interfaces.shader;

import net.vulkanmod.vulkan.shader.GraphicsPipeline;

public interface ExtendedRenderPipeline {
    /** Null until VulkanMod has compiled the pipeline. */
    GraphicsPipeline getPipeline();
}
