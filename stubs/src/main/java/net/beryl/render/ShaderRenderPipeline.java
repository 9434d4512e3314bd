// Stand-in for Beryl's extension of Blaze3D's pipelines: one can be pointed at another VulkanMod
// pipeline and back at Beryl's own.
package net.beryl.render;

import net.vulkanmod.vulkan.shader.GraphicsPipeline;

public interface ShaderRenderPipeline {
    void redirectPipeline(GraphicsPipeline pipeline);

    void resetPipeline();
}
