// Stand-in for the game's block state under its Mojang name; every block's state is of this class.
package net.minecraft.world.level.block.state;

import net.minecraft.class_2248;
import net.minecraft.class_2680;

public class BlockState extends class_2680 {
    public BlockState(class_2248 block) { super(block); }

    public class_2248 getBlock() { return method_26204(); }
}
