/*
 * Common Fabric startup; hands initialization entirely to the shared ModTemplate.onInitialize.
 */
package net.obnofen.mc2.mc2_interactivefoliage.platform.fabric;

import net.fabricmc.api.ModInitializer;
import net.obnofen.mc2.mc2_interactivefoliage.ModTemplate;

public class FabricEntrypoint implements ModInitializer {

    @Override
    public void onInitialize() {
        ModTemplate.onInitialize();
    }
}
