/*
 * Draws GPU foliage into Polytone's shadow map at a point inside its shadow render pass. On each
 * call it reads the shadow map's matrix and its color and depth views through method handles, then
 * passes them to GpuFoliageRenderer.drawPolytoneShadow. The handles are looked up on the first
 * call and kept in static fields; any failure sets a flag that turns the hook off from then on.
 */
package net.obnofen.mc2.mc2_interactivefoliage.mixin.polytone;

import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.textures.GpuTextureView;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

import net.obnofen.mc2.mc2_interactivefoliage.ModTemplate;
import net.obnofen.mc2.mc2_interactivefoliage.gpu.GpuFoliageRenderer;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Injects into Polytone's {@code ShadowCasterRenderer} right before its first call to
 * {@code ShadowMapSettings.renderEntities()} and draws the GPU foliage into Polytone's
 * shadow map.
 */
@Mixin(targets = "net.mehvahdjukaar.polytone.content.shaders.shadow.ShadowCasterRenderer", remap = false)
public abstract class ShadowCasterRendererMixin {

    /** Accessors of the Polytone shadow map's matrix, color view and depth view, resolved once by reflection. */
    private static MethodHandle mc2$shadowMatrix;
    private static MethodHandle mc2$color;
    private static MethodHandle mc2$depth;
    /**
     * Once set, every later call returns at once, so a failure is logged only one time.
     */
    private static boolean mc2$failed;

    @Inject(method = "render", at = @At(value = "INVOKE",
            target = "Lnet/mehvahdjukaar/polytone/content/shaders/shadow/ShadowMapSettings;renderEntities()Z",
            ordinal = 0))
    private static void mc2$drawFoliageShadow(Minecraft mc, ClientLevel level, Camera camera, float partialTick,
                                              @Coerce Object shadowMap, @Coerce Object shadowSettings,
                                              Matrix4f camViewProj, GpuBufferSlice fog,
                                              CallbackInfo ci) {
        if (mc2$failed) return;
        try {
            // Only the matrix handle is checked, since all three are assigned in one block; a
            // throw partway through sets the failure flag, so half-filled handles are never used.
            if (mc2$shadowMatrix == null) {
                // Resolve the accessors off the shadow map's runtime class.
                MethodHandles.Lookup lookup = MethodHandles.publicLookup();
                // The parameter is typed as Object, so the handles are tied to the class of the
                // first shadow map seen.
                Class<?> cls = shadowMap.getClass();
                mc2$shadowMatrix = lookup.findVirtual(cls, "shadowMatrix", MethodType.methodType(Matrix4f.class));
                mc2$color = lookup.findVirtual(cls, "colorTextureView", MethodType.methodType(GpuTextureView.class));
                mc2$depth = lookup.findVirtual(cls, "depthTextureView", MethodType.methodType(GpuTextureView.class));
            }
            // invoke, unlike invokeExact, adapts the Object receiver to the handle's declared
            // class.
            Matrix4f projView = (Matrix4f) mc2$shadowMatrix.invoke(shadowMap);
            GpuFoliageRenderer.drawPolytoneShadow(projView,
                    (GpuTextureView) mc2$color.invoke(shadowMap),
                    (GpuTextureView) mc2$depth.invoke(shadowMap));
        } catch (Throwable t) {
            // Throwable also covers errors thrown by drawPolytoneShadow, not just lookup failures.
            mc2$failed = true;
            ModTemplate.LOGGER.warn("Polytone's shadow map could not be read; the GPU foliage casts no shadow into it", t);
        }
    }
}
