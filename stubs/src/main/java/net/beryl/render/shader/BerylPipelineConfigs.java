// Stand-in for Beryl's pipeline configs: the two uniform blocks its terrain pipelines share.
package net.beryl.render.shader;

import net.vulkanmod.vulkan.shader.PipelineConfig;

public class BerylPipelineConfigs {
    public static final PipelineConfig.UB COMMON_UB0 = PipelineConfig.UB.builder(0, 1).addUniform("mat4", "MVP").build();
    public static final PipelineConfig.UB COMMON_UB1 = PipelineConfig.UB.builder(1, 31).addUniform("vec4", "FogColor")
            .addUniform("float", "FogStart").addUniform("float", "FogEnd").build();
}
