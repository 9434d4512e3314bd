// Stand-in for the game's built-in registries, holding the stand-in world's blocks.
package net.minecraft;

public class class_7923 {
    public static final class_2378<class_2248> field_41175 = new class_2378<>();

    private static final class_265 CUBE = new class_265(new class_238(0, 0, 0, 1, 1, 1));
    private static final class_265 PLANT = new class_265(new class_238(0.125, 0, 0.125, 0.875, 0.8125, 0.875));
    private static final class_265 TALL_PLANT = new class_265(new class_238(0.0625, 0, 0.0625, 0.9375, 1, 0.9375));

    public static final class_2248 AIR = field_41175.register("air", new class_2248(class_265.EMPTY, class_11515.field_60923, false));
    public static final class_2248 STONE = field_41175.register("stone", new class_2248(CUBE, class_11515.field_60923, true));
    public static final class_2248 GRASS_BLOCK = field_41175.register("grass_block", new class_2248(CUBE, class_11515.field_60923, true));

    static {
        field_41175.register("glass", new class_2248(CUBE, class_11515.field_60925, false));
        field_41175.register("oak_leaves", new class_2248(CUBE, class_11515.field_60925, false));
        // Poppy gets the grasses' box here, while the game's flower shape is narrower and lower.
        for (String plant : new String[] {"short_grass", "fern", "poppy"}) {
            field_41175.register(plant, new class_2248(PLANT, class_11515.field_60925, false));
        }
        // One half of a two-block plant.
        for (String plant : new String[] {"tall_grass", "large_fern"}) {
            field_41175.register(plant, new class_2248(TALL_PLANT, class_11515.field_60925, false));
        }
    }
}
