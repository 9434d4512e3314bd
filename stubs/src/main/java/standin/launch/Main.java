// Stand-in for Fabric Loader's launcher: boots Mixin, applies the mods' mixin configs and starts the game.
package standin.launch;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class Main {
    // The optional mods and the packages that vanish when they are not named with --with.
    private static final Map<String, List<String>> OPTIONAL = Map.of(
            "vulkanmod", List.of("net.vulkanmod.", "org.lwjgl.vulkan."),
            "beryl", List.of("net.beryl."),
            "sable", List.of("dev.ryanhcode.sable."),
            "polytone", List.of("net.mehvahdjukaar.polytone."));

    // Package prefixes of the optional mods left out of this run.
    private static final Set<String> hidden = new HashSet<>();
    // The loader the game runs in; null until it is made.
    static GameClassLoader gameLoader;

    public static void main(String[] args) throws Exception {
        Set<String> with = optionalMods(args);
        OPTIONAL.forEach((mod, prefixes) -> {
            if (!with.contains(mod)) hidden.addAll(prefixes);
        });
        // A VulkanMod lacking a class the foliage's VulkanMod draw looks up, as another version may.
        if (List.of(args).contains("--vulkanmod-without-texture-selector")) hidden.add("net.vulkanmod.vulkan.texture.VTextureSelector");

        // JOML's own math, without the JDK's warning about sun.misc.Unsafe in the game's output.
        System.setProperty("joml.nounsafe", "true");
        // Our service, not the LaunchWrapper or ModLauncher ones the Mixin jar lists.
        System.setProperty("mixin.service", StandinMixinService.class.getName());
        MixinBootstrap.init();
        addMixinConfigs();
        // Configs act only from the DEFAULT phase; the agent got the setter through wire.
        StandinPlatformAgent.gotoPhase(MixinEnvironment.Phase.DEFAULT);
        IMixinTransformer transformer = StandinMixinService.createTransformer();

        gameLoader = new GameClassLoader(Main.class.getClassLoader(), transformer);
        Thread.currentThread().setContextClassLoader(gameLoader);
        try {
            Class.forName("standin.game.Boot", true, gameLoader)
                    .getMethod("main", String[].class)
                    .invoke(null, (Object) args);
        } catch (InvocationTargetException e) {
            // Show the game's own error, not the reflection wrapper, and fail the process.
            e.getCause().printStackTrace();
            System.exit(1);
        }
    }

    /** True when the class lies in an optional mod that was not named at start. */
    static boolean isHidden(String className) {
        String dotted = className.replace('/', '.');
        for (String prefix : hidden) {
            if (dotted.startsWith(prefix)) return true;
        }
        return false;
    }

    // Names after each --with, comma separated; other arguments are the game's.
    private static Set<String> optionalMods(String[] args) {
        Set<String> with = new HashSet<>();
        for (int i = 0; i < args.length; i++) {
            if (!args[i].equals("--with")) continue;
            if (i + 1 >= args.length) throw new IllegalArgumentException("--with needs mod names");
            for (String name : args[++i].split(",")) {
                if (!OPTIONAL.containsKey(name)) throw new IllegalArgumentException("unknown optional mod: " + name);
                with.add(name);
            }
        }
        return with;
    }

    // Every fabric.mod.json on the class path: its mixin configs.
    private static void addMixinConfigs() throws Exception {
        Enumeration<URL> found = Main.class.getClassLoader().getResources("fabric.mod.json");
        while (found.hasMoreElements()) {
            URL url = found.nextElement();
            JsonObject mod;
            try (Reader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                mod = JsonParser.parseReader(in).getAsJsonObject();
            }
            for (JsonElement entry : mod.getAsJsonArray("mixins")) Mixins.addConfiguration(entry.getAsString());
        }
    }
}
