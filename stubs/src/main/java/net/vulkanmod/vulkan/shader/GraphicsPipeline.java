// Stand-in for VulkanMod's graphics pipeline.
package net.vulkanmod.vulkan.shader;

public class GraphicsPipeline extends Pipeline {
    GraphicsPipeline(Builder builder) { super(builder); }
}
