// Stand-in for Fabric API's model modifiers.
package net.fabricmc.fabric.api.client.model.loading.v1;

import net.minecraft.class_1087;
import net.minecraft.class_2960;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Context offers only state(); Fabric's offers more.
 */
public final class ModelModifier {
    public static final class_2960 WRAP_LAST_PHASE = class_2960.method_60655("fabric", "wrap_last");

    @FunctionalInterface
    public interface AfterBakeBlock {
        class_1087 modifyModelAfterBake(class_1087 model, Context context);

        interface Context {
            BlockState state();
        }
    }
}
