// Stand-in for Fabric API's client command builders.
package net.fabricmc.fabric.api.client.command.v2;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;

public final class ClientCommandManager {
    public static LiteralArgumentBuilder<FabricClientCommandSource> literal(String name) {
        return new LiteralArgumentBuilder<>(name);
    }
}
