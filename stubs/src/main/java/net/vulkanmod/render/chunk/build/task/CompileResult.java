// Stand-in for VulkanMod's section compile result: the section, whether all of it was rebuilt,
// and the quads of its new mesh.
package net.vulkanmod.render.chunk.build.task;

import net.vulkanmod.render.chunk.RenderSection;

public class CompileResult {
    public final RenderSection renderSection;
    public final boolean fullUpdate;
    public final int quads;

    public CompileResult(RenderSection renderSection, int quads, boolean fullUpdate) {
        this.renderSection = renderSection;
        this.quads = quads;
        this.fullUpdate = fullUpdate;
    }
}
