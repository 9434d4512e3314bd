/*
 * Mixin builds these methods at load time: getResourcePool returns class_757's field_53066, and
 * invokeFov calls its method_3196 with the given arguments.
 */
package net.obnofen.mc2.dof.mixin;

import net.minecraft.class_4184;
import net.minecraft.class_757;
import net.minecraft.class_9920;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(class_757.class)
public interface GameRendererAccessor {

    @Accessor("field_53066")
    class_9920 getResourcePool();

    @Invoker("method_3196")
    float invokeFov(class_4184 camera, float tickDelta, boolean changingFov);
}
