/*
 * Keeps one shared DofConfig and stores it as pretty-printed JSON in mc2_dof.json in the Fabric
 * config directory. loadConfig starts from defaults and copies only known keys that pass their
 * checks, so a missing key, an unknown enum name or an out-of-range number leaves that default in
 * place. A missing or empty file is replaced by the defaults. If reading or a type conversion
 * fails, every setting is reset and the file is overwritten.
 */
package net.obnofen.mc2.dof.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import net.fabricmc.loader.api.FabricLoader;

import org.apache.commons.io.FileUtils;

public class DofConfigManager {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Replaced with a new object on each loadConfig, so callers that kept an older reference will
     * not see values loaded later.
     */
    private static DofConfig config;

    public static DofConfig getConfig() {
        if (config == null) loadConfig();
        return config;
    }

    public static void loadConfig() {
        // Defaults come first, so every key missing from the file keeps its default value.
        config = new DofConfig();
        File file = getConfigFile();
        if (!file.exists()) {
            saveConfig();
            return;
        }
        try {
            JsonObject json = GSON.fromJson(FileUtils.readFileToString(file, StandardCharsets.UTF_8), JsonObject.class);
            // Gson returns null for an empty file, which is treated like a missing file.
            if (json == null) {
                saveConfig();
                return;
            }

            if (json.has("enabled")) config.enabled = json.get("enabled").getAsBoolean();
            if (json.has("showFocusRect")) config.showFocusRect = json.get("showFocusRect").getAsBoolean();
            if (json.has("cursorFocus")) config.cursorFocus = json.get("cursorFocus").getAsBoolean();

            if (json.has("quality")) {
                // An unknown name makes valueOf throw, and the local catch keeps the default
                // without affecting the other keys.
                try { config.quality = DofConfig.DofQuality.valueOf(json.get("quality").getAsString()); } catch (Exception ignored) {}
            }
            // A value outside the range is silently dropped: focusWidth 1.5 leaves 0.4. A
            // non-numeric value instead throws into the outer catch and resets everything.
            if (json.has("focusWidth")) { float v = json.get("focusWidth").getAsFloat(); if (v >= 0.05f && v <= 1.0f) config.focusWidth = v; }
            if (json.has("focusHeight")) { float v = json.get("focusHeight").getAsFloat(); if (v >= 0.05f && v <= 1.0f) config.focusHeight = v; }
            if (json.has("bokehSamples")) { int v = json.get("bokehSamples").getAsInt(); if (v >= 8 && v <= 64) config.bokehSamples = v; }
            if (json.has("bokehShape")) { try { config.bokehShape = DofConfig.BokehShape.valueOf(json.get("bokehShape").getAsString()); } catch (Exception ignored) {} }
            if (json.has("kawaseIterations")) { int v = json.get("kawaseIterations").getAsInt(); if (v >= 1 && v <= 12) config.kawaseIterations = v; }
            if (json.has("gaussianSamples")) { int v = json.get("gaussianSamples").getAsInt(); if (v >= 8 && v <= 48) config.gaussianSamples = v; }
            if (json.has("nearBlurMode")) { try { config.nearBlurMode = DofConfig.NearBlurMode.valueOf(json.get("nearBlurMode").getAsString()); } catch (Exception ignored) {} }
            if (json.has("focusSpeedMultiplier")) { float v = json.get("focusSpeedMultiplier").getAsFloat(); if (v >= 0.1f && v <= 4.0f) config.focusSpeedMultiplier = v; }
            if (json.has("blurIntensity")) { float v = json.get("blurIntensity").getAsFloat(); if (v >= 0.5f && v <= 1.5f) config.blurIntensity = v; }

            if (json.has("cinematicBackground")) config.cinematicBackground = json.get("cinematicBackground").getAsBoolean();
        } catch (Exception e) {
            // Discards any keys already copied from the bad file and writes plain defaults over
            // it.
            config = new DofConfig();
            saveConfig();
        }
    }

    public static void saveConfig() {
        try {
            // Gson writes enums by constant name, which matches the valueOf lookups in loadConfig.
            FileUtils.write(getConfigFile(), GSON.toJson(config), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // Wrapped as unchecked, so a failed write propagates to whichever caller saved, such
            // as the tick handler.
            throw new RuntimeException("[MC2-DoF] Failed to save config", e);
        }
    }

    private static File getConfigFile() {
        return FabricLoader.getInstance().getConfigDir().resolve("mc2_dof.json").toFile();
    }
}
