// Stand-in for VulkanMod's renderer: binds a pipeline and uploads its uniform blocks from the
// registered uniforms, recording both in the frame's draw list.
package net.vulkanmod.vulkan;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import net.vulkanmod.vulkan.shader.GraphicsPipeline;
import net.vulkanmod.vulkan.shader.Pipeline;
import net.vulkanmod.vulkan.shader.PipelineConfig;
import net.vulkanmod.vulkan.shader.Uniforms;

import org.lwjgl.vulkan.VkCommandBuffer;

import standin.game.Frame;

public class Renderer {
    private static final Renderer INSTANCE = new Renderer();
    private static final Drawer DRAWER = new Drawer();
    private static final VkCommandBuffer COMMANDS = new VkCommandBuffer();

    public static Renderer getInstance() { return INSTANCE; }
    public static Drawer getDrawer() { return DRAWER; }
    /**
     * One command buffer serves the whole run here, while VulkanMod's renderer gives the command
     * buffer of the frame being recorded.
     */
    public static VkCommandBuffer getCommandBuffer() { return COMMANDS; }

    public void bindGraphicsPipeline(GraphicsPipeline pipeline) {
        Frame.draws.add("vulkanmod bind pipeline " + pipeline.name + " topology " + VRenderSystem.topology);
    }

    /** One line a block: each uniform's value, all-zero vectors and matrices left out. */
    public void uploadAndBindUBOs(Pipeline pipeline) {
        for (PipelineConfig.UB block : pipeline.config.ubs) {
            StringBuilder line = new StringBuilder("vulkanmod upload " + pipeline.name + " binding " + block.binding + ":");
            for (String[] uniform : block.uniforms) {
                Object value = switch (uniform[0]) {
                    case "float" -> Uniforms.vec1f_uniformMap.get(uniform[1]).get();
                    case "int" -> Uniforms.vec1i_uniformMap.get(uniform[1]).get();
                    case "vec4" -> floats(Uniforms.vec4f_uniformMap.get(uniform[1]).get().buffer, 4);
                    default -> floats(Uniforms.mat4f_uniformMap.get(uniform[1]).get().buffer, 16);
                };
                if (value != null) line.append(' ').append(uniform[1]).append('=').append(value);
            }
            Frame.draws.add(line.toString());
        }
    }

    private static List<Float> floats(ByteBuffer data, int count) {
        List<Float> values = new ArrayList<>();
        boolean zero = true;
        for (int i = 0; i < count; i++) {
            values.add(data.getFloat(i * 4));
            zero &= values.get(i) == 0;
        }
        return zero ? null : values;
    }
}
