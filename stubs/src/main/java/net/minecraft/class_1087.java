// Stand-in for the game's baked block model, with Fabric's quad emitting.
package net.minecraft;

import java.util.function.Supplier;

import net.fabricmc.fabric.api.renderer.v1.render.RenderContext;

public interface class_1087 {
    default boolean isVanillaAdapter() { return true; }

    void emitBlockQuads(class_1920 level, class_2680 state, class_2338 pos, Supplier<class_5819> random, RenderContext context);
}
