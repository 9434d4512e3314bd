// Stand-in for Fabric Loader's API: the mods found by their fabric.mod.json on the class path, the
// optional stand-in mods named at start, the config folder and the entrypoints.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Unlike Fabric Loader, each getEntrypoints call builds fresh instances instead of reusing cached
 * ones, entries must be plain class-name strings rather than objects with an adapter, and
 * isModLoaded also counts the ids passed to start.
 */
public final class FabricLoader {
    private static FabricLoader instance;
    public final Map<String, JsonObject> mods = new LinkedHashMap<>();
    private final Set<String> present;
    private final Path gameDir;

    private FabricLoader(Path gameDir, Set<String> present) {
        this.gameDir = gameDir;
        this.present = present;
    }

    /** Called once by the stand-in launcher's boot. */
    public static FabricLoader start(Path gameDir, Set<String> present) throws Exception {
        instance = new FabricLoader(gameDir, present);
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        for (URL url : Collections.list(loader.getResources("fabric.mod.json"))) {
            try (var in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                JsonObject json = JsonParser.parseReader(in).getAsJsonObject();
                instance.mods.put(json.get("id").getAsString(), json);
            }
        }
        return instance;
    }

    public static FabricLoader getInstance() { return instance; }

    public Path getConfigDir() { return gameDir.resolve("config"); }

    public boolean isModLoaded(String id) { return mods.containsKey(id) || present.contains(id); }

    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (String id : mods.keySet()) found.addAll(entrypoints(id, key, type));
        return found;
    }

    /** The given mod's entrypoints under the key, each class made once per call. */
    public <T> List<T> entrypoints(String modId, String key, Class<T> type) {
        List<T> found = new ArrayList<>();
        JsonObject points = mods.get(modId).getAsJsonObject("entrypoints");
        if (points == null || !points.has(key)) return found;
        for (JsonElement e : points.getAsJsonArray(key)) {
            String name = e.getAsString();
            try {
                Class<?> c = Class.forName(name, true, Thread.currentThread().getContextClassLoader());
                found.add(type.cast(c.getDeclaredConstructor().newInstance()));
            } catch (ReflectiveOperationException ex) {
                throw new IllegalStateException("Cannot make entrypoint " + name + " of " + modId, ex);
            }
        }
        return found;
    }
}
