package net.obnofen.mc2.mc2_interactivefoliage.platform.fabric;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import net.obnofen.mc2.mc2_interactivefoliage.FoliageConfigScreen;

/** Hooks the Mod Menu mods-list gear onto the foliage config screen. */
public class FabricModMenuIntegration implements ModMenuApi {

    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        // Mod Menu passes the parent screen to this factory, which goes straight into
        // FoliageConfigScreen's constructor.
        return FoliageConfigScreen::new;
    }
}
