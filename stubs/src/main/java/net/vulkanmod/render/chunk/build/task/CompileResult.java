// Stand-in for VulkanMod's section compile result: the section and whether all of it was rebuilt.
package net.vulkanmod.render.chunk.build.task;

import net.vulkanmod.render.chunk.RenderSection;

public class CompileResult {
    public final RenderSection renderSection;
    public final boolean fullUpdate;

    public CompileResult(RenderSection renderSection, boolean fullUpdate) {
        this.renderSection = renderSection;
        this.fullUpdate = fullUpdate;
    }
}
