/*
 * Each test writes JSON into the config file, calls loadConfig and checks getConfig; the loader is
 * started on the temporary directory with no other mods. Out-of-range numbers and unknown enum
 * names are dropped key by key and the file is kept. An empty file or a value of the wrong type
 * resets every key and rewrites the file.
 */
package net.obnofen.mc2.dof.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** DofConfigManager's range checks and fallbacks. */
class DofConfigManagerTest {

    @TempDir Path dir;
    private Path file;

    @BeforeEach
    void start() throws Exception {
        FabricLoader.start(dir, Set.of());
        Files.createDirectories(dir.resolve("config"));
        file = dir.resolve("config/mc2_dof.json");
    }

    private DofConfig load(String json) throws Exception {
        Files.writeString(file, json);
        DofConfigManager.loadConfig();
        return DofConfigManager.getConfig();
    }

    @Test
    void outOfRangeNumbersKeepTheirDefaultsAndTheFileIsKept() throws Exception {
        // Each number lies just outside its range, and the next test pins one edge of each.
        // enabled false is valid, so the other keys still load.
        String json = "{\"focusWidth\": 1.2, \"focusHeight\": 0.04, \"bokehSamples\": 65, \"kawaseIterations\": 0,"
                + " \"gaussianSamples\": 49, \"focusSpeedMultiplier\": 4.5, \"blurIntensity\": 0.4, \"enabled\": false}";
        DofConfig c = load(json);
        assertEquals(0.4f, c.focusWidth);
        assertEquals(0.2f, c.focusHeight);
        assertEquals(56, c.bokehSamples);
        assertEquals(8, c.kawaseIterations);
        assertEquals(32, c.gaussianSamples);
        assertEquals(1.0f, c.focusSpeedMultiplier);
        assertEquals(1.0f, c.blurIntensity);
        assertFalse(c.enabled);
        // The file keeps the rejected values byte for byte.
        assertEquals(json, Files.readString(file));
    }

    /** The iterations and samples are the top of their sliders on the settings screen. */
    @Test
    void boundsAreInclusive() throws Exception {
        // Each value sits exactly on an edge and loads unchanged.
        DofConfig c = load("{\"focusWidth\": 1.0, \"focusHeight\": 0.05, \"bokehSamples\": 8, \"kawaseIterations\": 12,"
                + " \"gaussianSamples\": 48, \"focusSpeedMultiplier\": 0.1, \"blurIntensity\": 1.5}");
        assertEquals(1.0f, c.focusWidth);
        assertEquals(0.05f, c.focusHeight);
        assertEquals(8, c.bokehSamples);
        assertEquals(12, c.kawaseIterations);
        assertEquals(48, c.gaussianSamples);
        assertEquals(0.1f, c.focusSpeedMultiplier);
        assertEquals(1.5f, c.blurIntensity);
    }

    @Test
    void unknownEnumNamesKeepTheirDefaultsWhileOtherKeysLoad() throws Exception {
        // ON is a valid near blur mode, so it loads beside the two rejected names.
        DofConfig c = load("{\"quality\": \"ULTRA\", \"bokehShape\": \"STAR\", \"nearBlurMode\": \"ON\", \"cinematicBackground\": true}");
        assertEquals(DofConfig.DofQuality.BALANCED, c.quality);
        assertEquals(DofConfig.BokehShape.CIRCULAR, c.bokehShape);
        assertEquals(DofConfig.NearBlurMode.ON, c.nearBlurMode);
        assertTrue(c.cinematicBackground);
    }

    @Test
    void emptyOrMistypedFilesAreRewrittenWithDefaults() throws Exception {
        // An empty file and a string where a number belongs both come back as defaults. The valid
        // enabled false is dropped too, and the file is rewritten.
        for (String json : new String[] {"", "{\"enabled\": false, \"focusWidth\": \"wide\"}"}) {
            DofConfig c = load(json);
            assertTrue(c.enabled, json);
            assertTrue(Files.readString(file).contains("\"focusWidth\": 0.4"), json);
        }
    }
}
