// Stand-in for Beryl's shader resources: the block ids its shaders know blocks by, -1 for others.
package net.beryl.render;

import java.util.Map;

import net.minecraft.class_2680;

public class ShaderRendererResources {
    private static final Map<String, Integer> IDS = Map.of("minecraft:short_grass", 3, "minecraft:fern", 4);

    public static int getBlockId(class_2680 state) { return IDS.getOrDefault(String.valueOf(state), -1); }
}
