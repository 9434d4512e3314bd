/*
 * Mixin builds getCompilationCache, which returns class_10151's field_54020 value.
 */
package net.obnofen.mc2.dof.mixin;

import net.minecraft.class_10151;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_10151.class)
public interface ShaderManagerAccessor {

    @Accessor("field_54020")
    class_10151.class_10170 getCompilationCache();
}
