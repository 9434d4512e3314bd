// The stand-in game's baked block models: a cube that leaves out faces against opaque cubes, and a
// crossed pair of quads for plants; baked once with the mods' model modifiers applied in order.
package standin.game;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.model.loading.v1.ModelLoadingPlugin;
import net.fabricmc.fabric.api.client.model.loading.v1.ModelModifier;
import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_1087;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_7923;
import net.minecraft.world.level.block.state.BlockState;

public final class BlockModels {
    private static final Map<class_2680, class_1087> MODELS = new HashMap<>();
    private static final int[][] SIDES = {{0, 1, 0}, {0, -1, 0}, {1, 0, 0}, {-1, 0, 0}, {0, 0, 1}, {0, 0, -1}};

    private static final class_1087 CUBE = (level, state, pos, random, context) -> {
        for (int[] d : SIDES) {
            class_2338 next = new class_2338(pos.method_10263() + d[0], pos.method_10264() + d[1], pos.method_10260() + d[2]);
            if (!level.method_8320(next).method_26234(level, next)) context.emit(1);
        }
    };
    private static final class_1087 CROSS = (level, state, pos, random, context) -> context.emit(2);

    public static class_1087 get(class_2680 state) { return MODELS.get(state); }

    /** Bakes every block's model, then runs each plugin's after-bake modifiers over it. */
    public static void bake() {
        Event<ModelModifier.AfterBakeBlock> afterBake = new Event<>();
        for (ModelLoadingPlugin plugin : ModelLoadingPlugin.PLUGINS) plugin.initialize(() -> afterBake);
        for (class_2248 block : class_7923.field_41175.entries().values()) {
            BlockState state = (BlockState) block.method_9564();
            if (state.method_26215()) continue;
            // Plants are the blocks whose box is narrower than the block.
            class_1087 model = state.method_26218(null, null).method_1091(class_2350.class_2351.field_11048) > 0 ? CROSS : CUBE;
            for (ModelModifier.AfterBakeBlock modifier : afterBake.handlers) model = modifier.modifyModelAfterBake(model, () -> state);
            MODELS.put(state, model);
        }
    }
}
