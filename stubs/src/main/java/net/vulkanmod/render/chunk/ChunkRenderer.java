// Stand-in for VulkanMod's chunk renderer: each section the level renderer rebuilds becomes a
// compile result, and its upload puts the section's new mesh in use.
package net.vulkanmod.render.chunk;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_2338;
import net.vulkanmod.render.chunk.build.task.CompileResult;

public class ChunkRenderer {
    private final Map<class_2338, RenderSection> sections = new HashMap<>();

    /** A section rebuilt, by section coordinates. */
    public void rebuilt(class_2338 section) {
        RenderSection render = sections.computeIfAbsent(section, s ->
                new RenderSection(s.method_10263() * 16, s.method_10264() * 16, s.method_10260() * 16));
        upload(new CompileResult(render, true));
    }

    /** The section's new mesh, which the level renderer keeps, is in use from here. */
    public void upload(CompileResult result) {
    }
}
