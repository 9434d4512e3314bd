// Stand-in for Fabric API's forwarding model: hands everything to the wrapped model.
package net.fabricmc.fabric.api.renderer.v1.model;

import java.util.function.Supplier;

import net.fabricmc.fabric.api.renderer.v1.render.RenderContext;
import net.minecraft.class_1087;
import net.minecraft.class_1920;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_5819;

/**
 * isVanillaAdapter stays true here; Fabric's asks the wrapped model.
 */
public abstract class ForwardingBakedModel implements class_1087 {
    protected class_1087 wrapped;

    @Override
    public void emitBlockQuads(class_1920 level, class_2680 state, class_2338 pos, Supplier<class_5819> random, RenderContext context) {
        wrapped.emitBlockQuads(level, state, pos, random, context);
    }
}
