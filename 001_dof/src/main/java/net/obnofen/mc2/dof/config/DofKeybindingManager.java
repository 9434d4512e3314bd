/*
 * Registers three keybindings, each unbound by default, and a start-of-tick handler that polls
 * them. The handler toggles enabled, opens the config screen, or toggles cursorFocus, and saves
 * the config after each toggle so the file matches memory. Turning DoF off also calls
 * DofShaderManager.invalidate, and toggling cursorFocus shows or hides the HUD focus rectangle
 * that DepthOfFieldMod draws.
 */
package net.obnofen.mc2.dof.config;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.obnofen.mc2.dof.screen.DofConfigScreen;
import net.obnofen.mc2.dof.shader.DofShaderManager;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;

public class DofKeybindingManager {

    /**
     * Assigned in register before the tick handler that reads them is added, so they are set
     * whenever the handler runs.
     */
    private static class_304 toggleKeybinding;
    private static class_304 openConfigKeybinding;
    private static class_304 focusModeKeybinding;

    public static void register() {
        // All keys are unbound by default
        toggleKeybinding = KeyBindingHelper.registerKeyBinding(new class_304(
            "key.mc2dof.toggle",
            class_3675.class_307.field_1668,
            class_3675.field_16237.method_1444(),
            class_304.class_11900.field_62556
        ));

        openConfigKeybinding = KeyBindingHelper.registerKeyBinding(new class_304(
            "key.mc2dof.open_config",
            class_3675.class_307.field_1668,
            class_3675.field_16237.method_1444(),
            class_304.class_11900.field_62556
        ));

        focusModeKeybinding = KeyBindingHelper.registerKeyBinding(new class_304(
            "key.mc2dof.focus_mode",
            class_3675.class_307.field_1668,
            class_3675.field_16237.method_1444(),
            class_304.class_11900.field_62556
        ));

        ClientTickEvents.START_CLIENT_TICK.register(client -> {
            if (toggleKeybinding.method_1436()) {
                DofConfig cfg = DofConfigManager.getConfig();
                cfg.enabled = !cfg.enabled;
                DofConfigManager.saveConfig();
                // Only disabling calls invalidate; re-enabling leaves DofShaderManager to restart
                // from its own state.
                if (!cfg.enabled) DofShaderManager.invalidate();
            }

            // The screen is only opened when client.field_1755 is null.
            if (openConfigKeybinding.method_1436() && client.field_1755 == null) {
                class_310.method_1551().method_1507(new DofConfigScreen(null));
            }

            if (focusModeKeybinding.method_1436()) {
                DofConfig cfg = DofConfigManager.getConfig();
                cfg.cursorFocus = !cfg.cursorFocus;
                DofConfigManager.saveConfig();
            }
        });
    }
}
