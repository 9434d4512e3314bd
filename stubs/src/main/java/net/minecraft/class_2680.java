// Stand-in for the game's block state: each stand-in block has one state.
package net.minecraft;

public class class_2680 {
    private final class_2248 block;

    protected class_2680(class_2248 block) { this.block = block; }

    public class_2248 method_26204() { return block; }

    public boolean method_26234(class_1922 world, class_2338 pos) { return block.opaqueCube; }

    public class_265 method_26218(class_1922 world, class_2338 pos) { return block.shape; }

    public boolean method_26215() { return block.shape.method_1110(); }

    @Override public String toString() { return block.toString(); }
}
