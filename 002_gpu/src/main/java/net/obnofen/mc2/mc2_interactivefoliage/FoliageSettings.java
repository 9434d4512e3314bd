package net.obnofen.mc2.mc2_interactivefoliage;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;

import org.apache.commons.io.FileUtils;

/**
 * The foliage settings and their file. Gson writes the field names as JSON keys, and load reads
 * the same keys, so renaming a field changes the stored key.
 */
public class FoliageSettings {

    /** Whether the GPU draws the foliage; off leaves it in the chunk meshes. */
    public boolean gpuFoliage = true;
    /** The shaders' mc2_SwayIntensity, 0.0..2.0. */
    public float swayIntensity = 1.0f;
    /** The shaders' mc2_CalmSway, 0.0..1.0. */
    public float calmSway = 0.3f;

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static FoliageSettings settings;

    /**
     * Loads on first access, so callers never receive null.
     */
    public static FoliageSettings get() {
        if (settings == null) load();
        return settings;
    }

    public static void load() {
        // Starts from defaults, so any key absent from the file keeps its default value.
        settings = new FoliageSettings();
        File file = getFile();
        // A missing file is created with all default values.
        if (!file.exists()) {
            save();
            return;
        }
        try {
            JsonObject json = GSON.fromJson(FileUtils.readFileToString(file, StandardCharsets.UTF_8), JsonObject.class);
            // An empty file is handled like a missing one.
            if (json == null) {
                save();
                return;
            }

            if (json.has("gpuFoliage")) settings.gpuFoliage = json.get("gpuFoliage").getAsBoolean();
            // Out-of-range numbers are ignored, not clamped, and the file is not rewritten.
            if (json.has("swayIntensity")) { float v = json.get("swayIntensity").getAsFloat(); if (v >= 0.0f && v <= 2.0f) settings.swayIntensity = v; }
            if (json.has("calmSway")) { float v = json.get("calmSway").getAsFloat(); if (v >= 0.0f && v <= 1.0f) settings.calmSway = v; }
        } catch (Exception e) {
            // Malformed JSON or a value of the wrong type discards every key read so far and
            // overwrites the file with defaults.
            settings = new FoliageSettings();
            save();
        }
    }

    public static void save() {
        try {
            FileUtils.write(getFile(), GSON.toJson(settings), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new RuntimeException("[MC2 Interactive Foliage] Failed to save settings", e);
        }
    }

    /**
     * Switches the GPU foliage and has every chunk mesh rebuilt, so the foliage moves between the
     * meshes and the GPU. Does not save.
     */
    public static void setGpuFoliage(boolean on) {
        get().gpuFoliage = on;
        class_310.method_1551().field_1769.method_3279();
    }

    private static File getFile() {
        return FabricLoader.getInstance().getConfigDir().resolve("mc2_interactivefoliage.json").toFile();
    }
}
