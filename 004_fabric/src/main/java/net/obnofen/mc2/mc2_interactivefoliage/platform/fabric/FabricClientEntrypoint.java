/*
 * Client-side startup on Fabric: runs the shared client and registry-ready steps, then registers
 * foliage render hooks and key bindings.
 */
package net.obnofen.mc2.mc2_interactivefoliage.platform.fabric;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.obnofen.mc2.mc2_interactivefoliage.ModTemplate;

/** Fabric client entry point, parallel to {@link FabricEntrypoint}. */
public class FabricClientEntrypoint implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        ModTemplate.onInitializeClient();
        ModTemplate.onRegistriesReady();
        FabricFoliageHooks.register();
        FoliageKeyBindings.register();
        // Polls the key bindings once at the end of each client tick.
        ClientTickEvents.END_CLIENT_TICK.register(FoliageKeyBindings::tick);
    }
}
