// Stand-in for the game's shader manager and its compilation cache, which loads post effects from
// assets/<namespace>/post_effect/<path>.json and checks that each pass's shaders exist.
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.UnaryOperator;

import standin.game.Resources;

public class class_10151 {
    /** The mods' edits to the terrain vertex shader as it is loaded (the stand-in Polytone's patcher). */
    public static final List<UnaryOperator<String>> TERRAIN_PATCHES = new ArrayList<>();
    private class_10170 field_54020 = new class_10170();

    /** The terrain vertex shader the game draws with: its resource after the mods' edits. */
    public String terrainVertex() {
        String text = Resources.read("assets/minecraft/shaders/core/terrain.vsh");
        for (UnaryOperator<String> patch : TERRAIN_PATCHES) text = patch.apply(text);
        return text;
    }

    /** Closes every loaded chain and starts a new cache, as a resource reload does. */
    public void reload() {
        field_54020.chains.values().forEach(class_279::close);
        field_54020 = new class_10170();
    }

    public static class class_10170 {
        final Map<class_2960, class_279> chains = new HashMap<>();

        public class_279 method_63523(class_2960 id, Set<class_2960> targets) {
            class_279 chain = chains.get(id);
            if (chain == null) {
                chain = load(id);
                chains.put(id, chain);
            }
            return chain;
        }

        private static class_279 load(class_2960 id) {
            String path = "assets/" + id.method_12836() + "/post_effect/" + id.method_12832() + ".json";
            String text = Resources.read(path);
            if (text == null) throw new IllegalStateException("Missing post effect " + path);
            try {
                JsonObject json = JsonParser.parseString(text).getAsJsonObject();
                List<class_283> passes = new ArrayList<>();
                for (JsonElement e : json.getAsJsonArray("passes")) {
                    JsonObject pass = e.getAsJsonObject();
                    String fragment = pass.get("fragment_shader").getAsString();
                    String[] at = fragment.split(":", 2);
                    String source = "assets/" + at[0] + "/shaders/" + at[1] + ".fsh";
                    if (Resources.read(source) == null) throw new IllegalStateException("Missing shader " + source);
                    class_283 made = new class_283(fragment + "#" + passes.size());
                    if (pass.has("uniforms")) {
                        for (Map.Entry<String, JsonElement> block : pass.getAsJsonObject("uniforms").entrySet()) {
                            int size = block.getValue().getAsJsonArray().size() * 4;
                            made.uniforms().put(block.getKey(), RenderSystem.getDevice().createBuffer(block::getKey, GpuBuffer.USAGE_UNIFORM, size));
                        }
                    }
                    passes.add(made);
                }
                return new class_279(id, passes);
            } catch (RuntimeException e) {
                throw new IllegalStateException("Failed to parse post effect " + id + ": " + e.getMessage(), e);
            }
        }
    }
}
