/*
 * Runs a scripted game with VulkanMod and Beryl loaded through run, then checks the log text that
 * follows given script commands, picked out with after. The tests follow the foliage draws as they
 * move onto the mc2_foliage_beryl pipelines and back onto their own. They also call
 * BerylFoliageShader directly, both to build the expected shader text and to check that its
 * rewrites return null whenever a pattern is missing or appears twice.
 */
package net.obnofen.mc2.mc2_interactivefoliage.gpu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static standin.launch.GameRun.after;
import static standin.launch.GameRun.run;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job F10 through the stand-in VulkanMod and Beryl, then BerylFoliageShader's rewrites. */
class BerylTest {
    /**
     * The trailing space stops FOLIAGE from also matching the sub-level lines, whose layer name
     * starts with the same text.
     */
    private static final String FOLIAGE = "beryl: mc2_interactivefoliage:foliage ", SUB_LEVEL = "beryl: mc2_interactivefoliage:foliage_sublevel ";

    /**
     * JUnit gives each test a fresh temporary directory, so the runs share no files.
     */
    @TempDir Path dir;

    @Test
    void foliageIsDrawnThroughBerylsPipelineOfEachStageWithStraightenedColoursAndBlockIds() throws Exception {
        String out = run(dir, String.join("\n", "place short_grass 0 0 2", "place tall_grass 1 0 2", "frame", "draws", "frame 1",
                "draws 1", "buffers", "beryl stage SHADOW_MAP", "frame 2", "draws 2", "beryl stage TERRAIN", "beryl wavingWater on",
                "frame 3", "beryl shaders off", "frame 4", "draws 4"), "--with", "vulkanmod,beryl");
        // Until VulkanMod has compiled the foliage's own pipelines, at the end of the first frame, legacyLit's draws.
        assertTrue(after(out, "draws").startsWith("vulkanmod bind pipeline mc2_foliage_beryl topology 4\nvulkanmod textures "
                + "mc2_foliage_beryl [2 Sampler0 texture 0, 3 LightTexture texture 2, 4 ShadowMap texture 3]\n"), out);
        // The expected source comes from running the same rewrite on the resources the run loads,
        // so the assertion below checks that the built pipeline carries exactly this text.
        String lit = BerylFoliageShader.vertex(read("/assets/beryl/shaders/terrain/terrain.vsh"),
                read("/assets/mc2_interactivefoliage/shaders/include/sway.glsl"), 6, 4, 5);
        assertTrue(after(out, "frame").contains("pipeline mc2_foliage_beryl built, format [Position, Color, UV0, UV2, Normal, "
                + "SwayCell, SwayWeights]\n--- VERTEX_SHADER\n" + lit + "--- FRAGMENT_SHADER\n"), out);
        assertTrue(after(out, "frame 1").contains(FOLIAGE + "redirected to mc2_foliage_beryl\n"), out);
        assertTrue(after(out, "draws 1").startsWith("draw mc2_interactivefoliage:foliage through mc2_foliage_beryl 'foliage beryl 0 0' "
                + "into main color/main depth vertices 16 uniforms [UBO 2, UBO 6, UBO 7, UBO 8] samplers [LightTexture]\n"), out);
        // 0x30, 0xAE, 0x59 curved by 1/2.2 and the alpha kept; Beryl's id 3 of short grass above the light's byte, tall
        // grass's -1 as none.
        String vertices = after(out, "buffers");
        assertTrue(vertices.contains(" 0xff77d69e 0.0000 1.0000 0x00f003f0 ") && vertices.contains(" 0xff77d69e 0.0000 1.0000 0x00f000f0 "), out);

        // Once Beryl is in its SHADOW_MAP stage, the globals block sits at binding 5, and the
        // shadow draw binds UBO 2, 5, 6 and 7 instead of 2, 6, 7 and 8.
        assertTrue(after(out, "frame 2").contains("layout(binding = 5) uniform MC2Globals"), out);
        assertTrue(after(out, "draws 2").startsWith("draw mc2_interactivefoliage:foliage through mc2_foliage_beryl_shadow "
                + "'foliage beryl 0 0' into main color/main depth vertices 16 uniforms [UBO 2, UBO 5, UBO 6, UBO 7] samplers [Sampler2]\n"), out);
        String rebuilt = after(out, "frame 3");
        // Turning on wavingWater makes Beryl rebuild its pipeline with a WATER_WAVING define; the
        // old foliage pipeline is queued for clean-up and the redirect is applied again to the new
        // one.
        assertTrue(rebuilt.contains("mc2_foliage_beryl scheduled for clean-up\n") && rebuilt.contains("#version 450\n#define WATER_WAVING\n")
                && rebuilt.contains(FOLIAGE + "redirected to mc2_foliage_beryl\n"), out);
        // With Beryl's shaders off, the foliage draws go back to the plain mc2_foliage pipeline.
        assertTrue(after(out, "frame 4").contains(FOLIAGE + "back on its own pipeline\n"), out);
        assertTrue(after(out, "draws 4").startsWith("vulkanmod bind pipeline mc2_foliage topology 4\n"), out);
    }

    @Test
    void aPipelineVulkanModHasNotCompiledKeepsEveryOneOnBerylsOwn() throws Exception {
        // Sable's shading makes the sub-level pipeline anew, which VulkanMod compiles at the end of that frame.
        String out = run(dir, "place short_grass 0 0 2\nframe 2\nsable shading on\nframe\nframe 1", "--with", "vulkanmod,beryl,sable");
        // In the frame where Sable's shading is turned on, neither layer is redirected.
        String none = after(out, "frame");
        assertTrue(none.contains(FOLIAGE + "back on its own pipeline\n") && none.contains(SUB_LEVEL + "back on its own pipeline\n"), out);
        assertFalse(none.contains("redirected"), out);
        // Splitting into 3 pieces means two redirect lines in frame 1, one for each layer.
        assertEquals(3, after(out, "frame 1").split("redirected to mc2_foliage_beryl\n").length, out);
    }

    @Test
    void aShaderThePatternsMissIsWarnedOnceAndPutsBerylsOwnPipelinesBack() throws Exception {
        String out = run(dir, "place short_grass 0 0 2\nframe 2\nberyl pack other\nberyl ssr on\nframe 3\ndraws", "--with", "vulkanmod,beryl");
        // Two pieces means the warning appears exactly once, although several frames run after the
        // pack change.
        assertEquals(2, out.split("Beryl's shaders are not the ones the GPU foliage renderer knows how to follow").length, out);
        String gaveUp = after(out, "frame 3");
        assertTrue(gaveUp.contains(FOLIAGE + "back on its own pipeline\n") && !gaveUp.contains("redirected"), out);
        assertTrue(after(out, "draws").startsWith("vulkanmod bind pipeline mc2_foliage topology 4\n"), out);
    }

    @Test
    void eachRewrittenTextMustBeThereOnceButUbo2MayBeMissing() throws Exception {
        String terrain = read("/assets/beryl/shaders/terrain/terrain.vsh"), material = "    material = getMaterial(BlockId);\n";
        // The block id is read from above the light byte of UV2, the same place the buffer check
        // in the first test finds it.
        assertTrue(lit(terrain).contains("    material = getMaterial(mc2_UV2.x >> 8);\n"), lit(terrain));
        String compressed = "#define COMPRESSED_VERTEX\n";
        assertTrue(terrain.contains(compressed) && terrain.contains(material));
        // Without the COMPRESSED_VERTEX define, or with the material fetch found twice, the
        // rewrite returns null.
        assertNull(lit(terrain.replace(compressed, "")));
        assertNull(lit(terrain.replace(material, material + material)));
        // The shadow form leaves the material fetch as it is.
        assertTrue(BerylFoliageShader.shadowVertex(terrain.replace(material, material + material), "", 5, 4, 5).contains(material + material));

        String ubo2 = "layout(binding = 2) uniform UBO2 {\n    vec4 ColorModulator;\n};\n";
        assertFalse(lit(terrain).contains("UBO2"));
        // The UBO2 block is removed when present, and its absence is accepted.
        assertNotNull(lit(terrain.replace(ubo2, "")));
        // When only the first line is commented out, the full block text still matches once, so
        // the rewrite strips it and leaves a bare "//".
        assertFalse(lit(terrain.replace(ubo2, "//" + ubo2)).contains("UBO2"));
        // A second copy of the block makes the match ambiguous, so the rewrite returns null.
        assertNull(lit(terrain.replace(ubo2, ubo2 + ubo2)));
    }

    private static String lit(String terrain) {
        // The sway include is left empty because these checks look only at the rewritten terrain
        // text.
        return BerylFoliageShader.vertex(terrain, "", 6, 4, 5);
    }

    private static String read(String path) throws Exception {
        // getResourceAsStream gives null for a missing resource, so a wrong path fails here with a
        // NullPointerException.
        return new String(BerylTest.class.getResourceAsStream(path).readAllBytes(), StandardCharsets.UTF_8);
    }
}
