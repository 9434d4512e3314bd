/*
 * Mixin builds getPasses, which returns the field_1497 list of class_279 itself.
 */
package net.obnofen.mc2.dof.mixin;

import java.util.List;

import net.minecraft.class_279;
import net.minecraft.class_283;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_279.class)
public interface PostChainAccessor {

    @Accessor("field_1497")
    List<class_283> getPasses();
}
