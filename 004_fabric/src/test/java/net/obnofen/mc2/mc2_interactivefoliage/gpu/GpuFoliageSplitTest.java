/*
 * Each test starts FabricLoader in a fresh temporary directory, makes a Minecraft client whose
 * field_1687 is a new ClientLevel, loads FoliageSettings and puts short grass at 3 0 5. One test
 * asks GpuFoliageSplit.isFoliageAt about a state the level does not hold at that spot. The other
 * rewrites the settings file and reloads it to see which values survive.
 */
package net.obnofen.mc2.mc2_interactivefoliage.gpu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_7923;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.obnofen.mc2.mc2_interactivefoliage.FoliageSettings;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** GpuFoliageSplit's rules, and the settings' fallbacks they read. */
class GpuFoliageSplitTest {

    @TempDir Path dir;
    private ClientLevel level;
    private final class_2338 pos = new class_2338(3, 0, 5);

    @BeforeEach
    void start() throws Exception {
        FabricLoader.start(dir, Set.of());
        Minecraft client = new Minecraft();
        client.field_1687 = level = new ClientLevel();
        FoliageSettings.load();
        // The grass set here is what the level holds at pos, so the first test can pass a fern's
        // state for the same spot and expect a refusal.
        level.setBlock(pos, block("short_grass"));
    }

    private static net.minecraft.class_2680 block(String path) {
        return class_7923.field_41175.get(class_2960.method_60655("minecraft", path)).method_9564();
    }

    @Test
    void foliageIsTheSwayingStateTheLevelHoldsThere() {
        // A fern meshed where the level now holds grass is not the level's foliage.
        assertFalse(GpuFoliageSplit.isFoliageAt(level, pos, block("fern")));
    }

    @Test
    void settingsKeepDefaultsForBadValuesAndRewriteABrokenFile() throws Exception {
        Path file = dir.resolve("config/mc2_interactivefoliage.json");
        // Each key is judged on its own: the false gpuFoliage is kept, while 2.5 and -0.1 give way
        // to the defaults 1.0 and 0.3.
        Files.writeString(file, "{\"gpuFoliage\": false, \"swayIntensity\": 2.5, \"calmSway\": -0.1}");
        FoliageSettings.load();
        assertFalse(FoliageSettings.get().gpuFoliage);
        assertEquals(1.0f, FoliageSettings.get().swayIntensity);
        assertEquals(0.3f, FoliageSettings.get().calmSway);
        // JSON cut off mid-value drops every value, even the readable gpuFoliage false, and the
        // file is written back with the defaults.
        Files.writeString(file, "{\"gpuFoliage\": false, \"calmSway\": ");
        FoliageSettings.load();
        assertTrue(FoliageSettings.get().gpuFoliage);
        assertTrue(Files.readString(file).contains("\"gpuFoliage\": true"));
    }
}
