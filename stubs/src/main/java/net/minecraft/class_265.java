// Stand-in for the game's voxel shape: one box inside the block, or empty.
package net.minecraft;

public class class_265 {
    public static final class_265 EMPTY = new class_265(null);
    final class_238 box;

    public class_265(class_238 box) { this.box = box; }

    public boolean method_1110() { return box == null; }

    public double method_1091(class_2350.class_2351 axis) {
        return switch (axis) { case field_11048 -> box.field_1323; case field_11052 -> box.field_1322; };
    }

    public double method_1105(class_2350.class_2351 axis) {
        return switch (axis) { case field_11048 -> box.field_1320; case field_11052 -> box.field_1325; };
    }
}
