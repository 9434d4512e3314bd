/*
 * Client entry point that loads the config, registers the keybindings and the client command, and
 * hooks two per-frame callbacks: a HUD element that draws the focus rectangle's corners, and
 * DofShaderManager.applyDof at the end of main level rendering. renderFocusRect reads the shared
 * DofConfig and DofShaderManager's size constants and active state on every frame, so changes from
 * the config screen, keys or commands show up right away. The class also gives ModMenu its config
 * screen factory.
 */
package net.obnofen.mc2.dof;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.obnofen.mc2.dof.config.DofCommandManager;
import net.obnofen.mc2.dof.config.DofConfig;
import net.obnofen.mc2.dof.config.DofConfigManager;
import net.obnofen.mc2.dof.config.DofKeybindingManager;
import net.obnofen.mc2.dof.screen.DofConfigScreen;
import net.obnofen.mc2.dof.shader.DofShaderManager;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;

public class DepthOfFieldMod implements ClientModInitializer, ModMenuApi {

    public static final String ID = "dof";
    private static final class_2960 FOCUS_RECT_ID = class_2960.method_60655(ID, "focus_rect");

    @Override
    public void onInitializeClient() {
        // Loads the config before any callback is registered; getConfig would otherwise load it
        // lazily on first use.
        DofConfigManager.loadConfig();
        DofKeybindingManager.register();
        DofCommandManager.register();

        HudElementRegistry.addLast(FOCUS_RECT_ID, (graphics, tickCounter) -> {
            renderFocusRect(graphics);
        });
        LevelRenderEvents.END_MAIN.register(context -> DofShaderManager.applyDof());
    }

    private static void renderFocusRect(class_332 graphics) {
        DofConfig config = DofConfigManager.getConfig();
        if (!config.enabled || !config.showFocusRect) return;

        class_310 client = class_310.method_1551();
        if (client.field_1687 == null || client.field_1755 != null) return;

        // The rectangle is always centered on the screen, so it is only drawn while cursorFocus is
        // off.
        if (config.cursorFocus) return;

        int screenW = graphics.method_51421();
        int screenH = graphics.method_51443();

        // Each size is the screen dimension scaled by the two DofShaderManager factors, then
        // truncated to whole pixels.
        int rectW = (int) (screenW * DofShaderManager.RECT_HALF_W * DofShaderManager.RECT_DISPLAY_W);
        int rectH = (int) (screenH * DofShaderManager.RECT_HALF_H * DofShaderManager.RECT_DISPLAY_H);

        int cx = screenW / 2;
        int cy = screenH / 2;

        // Halving the size again puts half on each side of the center: with screenW 1920 and rectW
        // 385, rectW / 2 is 192, so x1 is 768 and x2 is 1152, and an odd size loses one pixel.
        int x1 = cx - rectW / 2;
        int y1 = cy - rectH / 2;
        int x2 = cx + rectW / 2;
        int y2 = cy + rectH / 2;

        // A different color is used while DofShaderManager.isActive() returns true.
        int color = DofShaderManager.isActive() ? 0xAAFF8800 : 0x66FFFFFF;
        int corner = 5;

        // Draw only the four corner brackets of the focus rectangle
        graphics.method_25294(x1, y1, x1 + corner, y1 + 1, color);
        // Each corner is two strips meeting at the corner point: one corner long and one pixel
        // thick, the other one pixel wide and corner tall.
        graphics.method_25294(x1, y1, x1 + 1, y1 + corner, color);

        // The right and bottom strips end at x2 and y2, so every bracket stays inside the x1..x2,
        // y1..y2 box.
        graphics.method_25294(x2 - corner, y1, x2, y1 + 1, color);
        graphics.method_25294(x2 - 1, y1, x2, y1 + corner, color);

        graphics.method_25294(x1, y2 - 1, x1 + corner, y2, color);
        graphics.method_25294(x1, y2 - corner, x1 + 1, y2, color);

        graphics.method_25294(x2 - corner, y2 - 1, x2, y2, color);
        graphics.method_25294(x2 - 1, y2 - corner, x2, y2, color);
    }

    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        // ModMenu calls the factory with the parent screen, which goes to the DofConfigScreen
        // constructor.
        return DofConfigScreen::new;
    }
}
