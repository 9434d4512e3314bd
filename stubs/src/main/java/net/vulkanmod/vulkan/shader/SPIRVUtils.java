// Stand-in for VulkanMod's SPIR-V helper: the shader stages a source is set for.
package net.vulkanmod.vulkan.shader;

public class SPIRVUtils {
    public enum ShaderKind { VERTEX_SHADER, FRAGMENT_SHADER }
}
