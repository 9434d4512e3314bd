// Stand-in for VulkanMod's uniform maps: a supplier a name, by type; VulkanMod's own MVP and fog
// read its render state.
package net.vulkanmod.vulkan.shader;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.vulkanmod.vulkan.VRenderSystem;
import net.vulkanmod.vulkan.util.MappedBuffer;

public class Uniforms {
    public static final Map<String, Supplier<MappedBuffer>> vec4f_uniformMap = new HashMap<>();
    public static final Map<String, Supplier<MappedBuffer>> mat4f_uniformMap = new HashMap<>();
    public static final Map<String, Supplier<Float>> vec1f_uniformMap = new HashMap<>();
    public static final Map<String, Supplier<Integer>> vec1i_uniformMap = new HashMap<>();

    static {
        mat4f_uniformMap.put("MVP", () -> VRenderSystem.MVP);
        vec4f_uniformMap.put("FogColor", () -> VRenderSystem.fogColor);
        vec1f_uniformMap.put("FogStart", () -> VRenderSystem.fogStart);
        vec1f_uniformMap.put("FogEnd", () -> VRenderSystem.fogEnd);
    }
}
