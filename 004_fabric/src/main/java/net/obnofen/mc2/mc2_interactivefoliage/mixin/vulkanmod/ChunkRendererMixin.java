package net.obnofen.mc2.mc2_interactivefoliage.mixin.vulkanmod;

import net.obnofen.mc2.mc2_interactivefoliage.gpu.VulkanBridge;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Injects at the end of VulkanMod's section upload, once the section's new mesh is in use, and
 * hands the compile result to {@link VulkanBridge#onSectionUpdated}.
 */
@Mixin(targets = "net.vulkanmod.render.chunk.ChunkRenderer", remap = false)
public abstract class ChunkRendererMixin {

    /**
     * The result is coerced to Object, so VulkanMod's type is not linked here; the bridge reads it
     * by name.
     */
    @Inject(method = "upload", at = @At("RETURN"))
    private void mc2$sectionUploaded(@Coerce Object result, CallbackInfo ci) {
        VulkanBridge.onSectionUpdated(result);
    }
}
