/*
 * Registers the client command "/udof config", which opens the config screen through a deferred
 * task. The command only needs registering once; Fabric calls the callback whenever commands are
 * rebuilt.
 */
package net.obnofen.mc2.dof.config;

import com.mojang.brigadier.context.CommandContext;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.obnofen.mc2.dof.screen.DofConfigScreen;
import net.minecraft.class_310;

public class DofCommandManager {

    public static void register() {
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> {
            dispatcher.register(ClientCommandManager.literal("udof")
                .then(ClientCommandManager.literal("config")
                    .executes(DofCommandManager::openConfig)));
        });
    }

    /**
     * Returning 1 reports success to Brigadier; the screen itself opens later through the queued
     * task.
     */
    private static int openConfig(CommandContext<FabricClientCommandSource> context) {
        // Defer opening the screen so the chat screen closing doesn't replace it
        class_310.method_1551().method_63588(() -> {
            // A null parent is passed because the command is not run from another config screen.
            class_310.method_1551().method_1507(new DofConfigScreen(null));
        });
        return 1;
    }
}
