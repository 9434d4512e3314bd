package net.obnofen.mc2.mc2_interactivefoliage.platform.fabric;

import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.obnofen.mc2.mc2_interactivefoliage.FoliageSettings;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;

/** Registers the GPU foliage toggle and polls it once per client tick. */
public final class FoliageKeyBindings {

    private static class_304 toggleKeyBinding;

    private FoliageKeyBindings() {
    }

    public static void register() {
        // Unbound by default
        toggleKeyBinding = KeyBindingHelper.registerKeyBinding(new class_304(
            "key.mc2_interactivefoliage.toggle",
            class_3675.class_307.field_1668,
            class_3675.field_16237.method_1444(),
            class_304.class_11900.field_62556
        ));
    }

    public static void tick(class_310 client) {
        if (toggleKeyBinding.method_1436()) {
            // Each toggle rebuilds the chunk meshes and is written to disk immediately.
            FoliageSettings.setGpuFoliage(!FoliageSettings.get().gpuFoliage);
            FoliageSettings.save();
        }
    }
}
