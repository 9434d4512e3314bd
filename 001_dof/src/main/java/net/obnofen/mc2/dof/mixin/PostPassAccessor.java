/*
 * Mixin builds getCustomUniforms, which returns class_283's field_60123 map of GpuBuffer values by
 * name.
 */
package net.obnofen.mc2.dof.mixin;

import com.mojang.blaze3d.buffers.GpuBuffer;

import java.util.Map;

import net.minecraft.class_283;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_283.class)
public interface PostPassAccessor {

    @Accessor("field_60123")
    Map<String, GpuBuffer> getCustomUniforms();
}
