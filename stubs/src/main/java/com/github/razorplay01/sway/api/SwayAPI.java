// Stand-in for the Sway mod's API: plants such as grass and ferns are interactive (they sway).
package com.github.razorplay01.sway.api;

import java.util.Set;

import net.minecraft.class_2248;
import net.minecraft.class_7923;

public final class SwayAPI {
    private static final Set<String> PLANTS = Set.of("short_grass", "tall_grass", "fern", "large_fern");

    public static boolean isInteractive(class_2248 block) {
        return PLANTS.contains(class_7923.field_41175.method_10221(block).method_12832());
    }
}
