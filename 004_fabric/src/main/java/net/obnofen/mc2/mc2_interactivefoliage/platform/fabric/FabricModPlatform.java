package net.obnofen.mc2.mc2_interactivefoliage.platform.fabric;

import net.fabricmc.loader.api.FabricLoader;
import net.obnofen.mc2.mc2_interactivefoliage.ModPlatform;

/** Answers {@link ModPlatform} through Fabric Loader; registered in META-INF/services. */
public class FabricModPlatform implements ModPlatform {

    @Override
    public boolean isModLoaded(String modId) {
        return FabricLoader.getInstance().isModLoaded(modId);
    }
}
