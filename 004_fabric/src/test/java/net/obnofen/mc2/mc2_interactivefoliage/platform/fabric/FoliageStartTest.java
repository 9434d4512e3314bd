/*
 * Drives the game's start through GameRun.run with a script, then reads back the printed output
 * and the config file under the test's directory. The tests cover the mod's entrypoints and key,
 * which blocks the chunk mesh keeps and which it leaves to the foliage draw, and per-chunk foliage
 * across unload and load. They also cover the sway and interaction uniforms a frame writes, the
 * toggle key, the settings screen reached from the mod list, and the data-generation entrypoint.
 */
package net.obnofen.mc2.mc2_interactivefoliage.platform.fabric;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static standin.launch.GameRun.after;
import static standin.launch.GameRun.run;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Jobs F1-F8 through the stand-in game's start. Chunk 0 0's section 0 0 0 holds y 0 to 15 above
 * the grass floor; the flat ground's section below meshes 512 quads.
 */
class FoliageStartTest {

    /**
     * Prefix of the GPU foliage draw line for chunk 0 0; each test appends the vertex count it
     * expects.
     */
    private static final String DRAW = "draw mc2_interactivefoliage:foliage 'foliage 0 0' into main color/main depth vertices ";

    @TempDir Path dir;

    @Test
    void bothEntrypointsRunAndTheKeyIsRegistered() throws Exception {
        String out = run(dir, "");
        assertTrue(out.contains("mod mc2_interactivefoliage 1.0.0"), out);
        assertTrue(out.contains("entrypoint main net.obnofen.mc2.mc2_interactivefoliage.platform.fabric.FabricEntrypoint"), out);
        assertTrue(out.contains("entrypoint client net.obnofen.mc2.mc2_interactivefoliage.platform.fabric.FabricClientEntrypoint"), out);
        assertTrue(out.contains("keys [key.mc2_interactivefoliage.toggle]"), out);
        // An empty script still writes the config file, with GPU foliage on.
        assertTrue(Files.readString(dir.resolve("config/mc2_interactivefoliage.json")).contains("\"gpuFoliage\": true"));
    }

    @Test
    void theMeshLeavesTheGrassToTheGpuAndKeepsTheRest() throws Exception {
        String out = run(dir, "place short_grass 0 0 2\nplace poppy 0 0 4\nplace stone 0 0 3\nframe\ndraws");
        String draws = after(out, "draws");
        // The stone's five faces (its bottom lies on the grass) and the poppy's two quads stay.
        assertTrue(draws.contains("mesh 0 0 0 quads 7\n"), draws);
        // Grass alone: the two quads it would give the mesh, at four vertices each, make 8
        // vertices.
        assertTrue(draws.contains(DRAW + "8 "), draws);
    }

    @Test
    void chunkLoadAndUnloadKeepTheFoliagePerChunk() throws Exception {
        // The fern at x 17 lies in chunk 1 0 (17 >> 4 = 1), so unloading chunk 0 0 must leave the
        // fern's foliage draw in place.
        String out = run(dir, "place short_grass 0 0 2\nplace fern 17 0 2\nunload 0 0\nframe\ndraws\nload 0 0\nframe\ndraws");
        String unloaded = after(out, "draws");
        assertFalse(unloaded.contains("'foliage 0 0'") || unloaded.contains("mesh 0 -1 0 "), unloaded);
        assertTrue(unloaded.contains("'foliage 1 0' into main color/main depth vertices 8 "), unloaded);
        // Reads only the output after the last draws command, once chunk 0 0 has been loaded
        // again.
        assertTrue(out.substring(out.lastIndexOf("> draws")).contains(DRAW + "8 "), out);
    }

    @Test
    void eachFrameTheFoliageIsSwayedAndPushedByNearbyEntities() throws Exception {
        String out = run(dir, "place short_grass 0 0 2\nplace tall_grass 1 0 2\nentity pig 1.5 0 3\nentity zombie 40 0 0\n"
                + "weather rain\ntick 5\nframe\ndraws\nbuffers");
        // 16 vertices come from both plants; the zombie at x 40 has neither of the two interaction
        // cells checked next.
        assertTrue(after(out, "draws").contains(DRAW + "16 uniforms [FoliageMatrices, FoliageSway, FoliageInteraction]"), out);
        String buffers = after(out, "buffers");
        // Two cells: the pig, then the player; bounds, then each position with its reach.
        assertTrue(buffers.contains("FoliageInteraction: i2 0.0000 0.0000 0.0000 0.5000 0.0000 0.5000 0.0000 "
                + "1.5000 0.0000 3.0000 0.0000 1.5000 0.0000 3.0000 1.4000 0.5000 0.0000 0.5000 1.1000 0.0000"), buffers);
        // Region offset, camera block and offset, sway edge, rain, game time 5, intensity, calm sway.
        assertTrue(buffers.contains("FoliageSway: -0.5000 -1.6200 -0.5000 0.0000 0.0000 1.0000 0.0000 0.0000 "
                + "0.5000 0.6200 0.5000 0.0000 64.0000 0.0000 0.0000 0.0000 1.0000 0.0000 0.0000 0.0000 "
                + "5.0000 1.0000 0.3000"), buffers);
    }

    @Test
    void theToggleKeyPutsTheGrassBackIntoTheMeshAndStopsTheDraw() throws Exception {
        String out = run(dir, "place short_grass 0 0 2\nframe\nkey key.mc2_interactivefoliage.toggle\nframe\ndraws");
        String draws = after(out, "draws");
        // After the toggle the grass's two quads return to the mesh, no foliage draw is recorded,
        // and the choice is saved to the file.
        assertTrue(draws.contains("mesh 0 0 0 quads 2\n"), draws);
        assertFalse(draws.contains("draw mc2_interactivefoliage"), draws);
        assertTrue(Files.readString(dir.resolve("config/mc2_interactivefoliage.json")).contains("\"gpuFoliage\": false"));
    }

    @Test
    void modMenuOpensTheSettingsScreenWhoseChangesReachTheSwayUniforms() throws Exception {
        String out = run(dir, "place short_grass 0 0 2\nmodmenu mc2_interactivefoliage\nclick 475 102\nclick 331 134\n"
                + "click 427 166\nscreen\nframe\nbuffers");
        assertTrue(out.contains("opened FoliageConfigScreen"), out);
        // After the clicks the screen shown is ModsScreen again.
        assertTrue(after(out, "screen").startsWith("screen ModsScreen"), out);
        // Game time, intensity, calm sway and the block's padding end the sway block.
        assertTrue(after(out, "buffers").contains(" 0.0000 1.5000 0.0000 0.0000\n"), out);
        String file = Files.readString(dir.resolve("config/mc2_interactivefoliage.json"));
        // The saved values 1.5 and 0.0 are the same ones the sway uniforms carried in the frame.
        assertTrue(file.contains("\"swayIntensity\": 1.5") && file.contains("\"calmSway\": 0.0"), file);
    }

    @Test
    void theDatagenOptionRunsTheDataGeneratorEntrypoint() throws Exception {
        String out = run(dir, "", "--datagen");
        assertTrue(out.contains("entrypoint fabric-datagen net.obnofen.mc2.mc2_interactivefoliage.platform.fabric.datagen.FabricDataGeneratorEntrypoint"), out);
    }
}
