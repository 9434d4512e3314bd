// The stand-in game's start, run by the stand-in launcher through the game class loader: mods,
// entrypoints, translations, the client with its flat world, then one action a line from standard
// input (see README, "Actions").
package standin.game;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.terraformersmc.modmenu.api.ModMenuApi;
import com.terraformersmc.modmenu.gui.ModsScreen;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.datagen.v1.DataGeneratorEntrypoint;
import net.fabricmc.fabric.api.datagen.v1.FabricDataGenerator;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.class_746;
import net.minecraft.class_7157;

public final class Boot {
    public static final CommandDispatcher<FabricClientCommandSource> COMMANDS = new CommandDispatcher<>();

    public static void main(String[] args) throws Exception {
        Path dir = Path.of(".");
        Set<String> present = new HashSet<>();
        boolean datagen = false;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--dir" -> dir = Path.of(args[++i]);
                case "--with" -> present.addAll(Arrays.asList(args[++i].split(",")));
                case "--datagen" -> datagen = true;
                case "--vulkanmod-without-texture-selector" -> { } // read by the launcher
                case "--polytone-no-depth" -> System.setProperty("polytone.noDepth", "true");
                default -> throw new IllegalArgumentException("Unknown option " + args[i]);
            }
        }
        FabricLoader loader = FabricLoader.start(dir, present);
        for (Map.Entry<String, JsonObject> mod : loader.mods.entrySet()) {
            System.out.println("mod " + mod.getKey() + " " + mod.getValue().get("version").getAsString());
            String lang = Resources.read("assets/" + mod.getKey() + "/lang/en_us.json");
            if (lang == null) continue;
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(lang).getAsJsonObject().entrySet()) {
                class_2561.LANG.put(e.getKey(), e.getValue().getAsString());
            }
        }

        class_310 client = new Minecraft();
        client.field_1687 = new ClientLevel();
        client.field_1724 = new class_746();
        client.field_1724.setPos(0.5, 0, 0.5);

        // The optional stand-in mods named at start set themselves up first, as mods loaded before.
        for (String mod : List.of("vulkanmod", "beryl", "sable", "polytone")) {
            if (!present.contains(mod)) continue;
            Class<?> main = Class.forName("standin.mods." + Character.toUpperCase(mod.charAt(0)) + mod.substring(1));
            main.getMethod("start").invoke(null);
            System.out.println("stand-in mod " + mod);
        }
        for (ModInitializer m : loader.getEntrypoints("main", ModInitializer.class)) {
            System.out.println("entrypoint main " + m.getClass().getName());
            m.onInitialize();
        }
        for (ClientModInitializer m : loader.getEntrypoints("client", ClientModInitializer.class)) {
            System.out.println("entrypoint client " + m.getClass().getName());
            m.onInitializeClient();
        }
        if (datagen) {
            for (DataGeneratorEntrypoint d : loader.getEntrypoints("fabric-datagen", DataGeneratorEntrypoint.class)) {
                System.out.println("entrypoint fabric-datagen " + d.getClass().getName());
                d.onInitializeDataGenerator(new FabricDataGenerator());
            }
        }
        // Handlers run once here at start and fill one dispatcher, while Fabric API runs them each
        // time the client receives the server's command tree.
        for (ClientCommandRegistrationCallback c : ClientCommandRegistrationCallback.EVENT.handlers) {
            c.register(COMMANDS, new class_7157());
        }
        BlockModels.bake();
        // The chunks around the player are loaded.
        for (int x = -1; x <= 1; x++) for (int z = -1; z <= 1; z++) Game.loadChunk(client, x, z);
        System.out.println("keys " + KeyBindingHelper.REGISTERED.stream().map(class_304::method_1431).toList());
        System.out.println("commands " + COMMANDS.roots().keySet());
        System.out.println("hud " + HudElementRegistry.ELEMENTS.keySet());
        System.out.println("ready");

        Game game = new Game(client);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            if (line.equals("quit")) break;
            System.out.println("> " + line);
            try {
                game.run(line.split("\\s+", 2)[0], line.contains(" ") ? line.substring(line.indexOf(' ') + 1).strip() : "");
            } catch (Exception e) {
                System.out.println("error: " + e);
            }
            System.out.flush();
        }
    }

    /** Opens Mod Menu's list, then the given mod's config screen with the list as its parent. */
    static void openModMenu(class_310 client, String modId) {
        ModsScreen mods = new ModsScreen();
        client.method_1507(mods);
        List<ModMenuApi> apis = FabricLoader.getInstance().entrypoints(modId, "modmenu", ModMenuApi.class);
        if (apis.isEmpty()) throw new IllegalArgumentException("No Mod Menu entrypoint for " + modId);
        client.method_1507(apis.get(0).getModConfigScreenFactory().create(mods));
    }
}
