// Stand-in for the game's level renderer: one mesh per chunk section, built through the baked
// block models (after the model modifiers), rebuilt when a block changes or all are asked anew.
package net.minecraft;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.renderer.v1.render.RenderContext;

import standin.game.BlockModels;

public class class_761 {
    public static final int MIN_Y = -16, MAX_Y = 32;
    /** Quads per section, keyed "x y z". */
    public final Map<String, Integer> meshes = new TreeMap<>();
    private final Set<class_2338> dirty = new HashSet<>();
    /** VulkanMod's chunk renderer while it is installed: it takes each rebuilt section's mesh. */
    public Consumer<class_2338> vulkanmod;

    /** Rebuilds every loaded section's mesh. */
    public void method_3279() {
        class_638 level = class_310.method_1551().field_1687;
        if (level == null) return;
        for (long key : level.chunks.keySet()) {
            for (int sy = MIN_Y >> 4; sy < MAX_Y >> 4; sy++) dirty.add(new class_2338((int) (key >> 32), sy, (int) key));
        }
    }

    public void markDirty(int sx, int sy, int sz) { dirty.add(new class_2338(sx, sy, sz)); }

    public void forget(int cx, int cz) {
        meshes.keySet().removeIf(k -> k.startsWith(cx + " ") && k.endsWith(" " + cz));
    }

    /** Builds the dirty sections of loaded chunks; called at the start of each frame. */
    public void rebuildDirty(class_638 level) {
        for (class_2338 s : dirty) {
            if (!level.chunks.containsKey(class_1937.chunkKey(s.method_10263(), s.method_10260()))) continue;
            RenderContext context = new RenderContext();
            for (int x = 0; x < 16; x++) for (int y = 0; y < 16; y++) for (int z = 0; z < 16; z++) {
                class_2338 pos = new class_2338(s.method_10263() * 16 + x, s.method_10264() * 16 + y, s.method_10260() * 16 + z);
                class_2680 state = level.method_8320(pos);
                if (!state.method_26215()) BlockModels.get(state).emitBlockQuads(level, state, pos, class_5819::new, context);
            }
            meshes.put(s.method_10263() + " " + s.method_10264() + " " + s.method_10260(), context.quads);
            if (vulkanmod != null) vulkanmod.accept(s);
        }
        dirty.clear();
    }
}
