// Stand-in for the game's block: its outline box, render layer and whether it is an opaque full cube.
package net.minecraft;

import net.minecraft.world.level.block.state.BlockState;

public class class_2248 {
    final class_265 shape;
    final class_11515 layer;
    final boolean opaqueCube;
    final class_2680 state = new BlockState(this);

    public class_2248(class_265 shape, class_11515 layer, boolean opaqueCube) {
        this.shape = shape;
        this.layer = layer;
        this.opaqueCube = opaqueCube;
    }

    public class_2680 method_9564() { return state; }

    @Override public String toString() { return String.valueOf(class_7923.field_41175.method_10221(this)); }
}
