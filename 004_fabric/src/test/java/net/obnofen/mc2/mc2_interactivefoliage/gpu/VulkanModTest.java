/*
 * Runs game scripts with VulkanMod named and reads the recorded frame. The built pipeline's shader
 * texts must equal VulkanFoliageShader's output, and each chunk with foliage gets its own pipeline
 * bind, uniform uploads and one indexed draw. A route VulkanMod cannot serve must warn once and
 * leave the grass to the chunk mesh. The last test reads the shader text alone: its binding
 * numbers, the switch that reads cell data without uniform arrays, and the matching stage
 * locations.
 */
package net.obnofen.mc2.mc2_interactivefoliage.gpu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static standin.launch.GameRun.after;
import static standin.launch.GameRun.run;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job F9 through the stand-in VulkanMod, and the shader text its pipeline is built from. */
class VulkanModTest {

    private static final String DRAW = "type 0 indices 12\nvkCmdDrawIndexed indices 12 instances 1 first index 0 vertex offset 0 first instance 0\n";

    @TempDir Path dir;

    @Test
    void eachChunksUploadedSectionsAreDrawnThroughTheEmbeddedPipeline() throws Exception {
        // The fern's section -1 -1 -1 has block offsets -16: only their >> 4 reaches it, so its chunk is drawn.
        String out = run(dir, "place short_grass 0 0 2\nplace fern -1 -1 -1\nframe\ndraws", "--with", "vulkanmod");
        // The expected vertex text is built from the same sway include, read from the classpath,
        // so the comparison is exact.
        String sway;
        try (InputStream in = VulkanModTest.class.getResourceAsStream("/assets/mc2_interactivefoliage/shaders/include/sway.glsl")) {
            sway = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        String built = after(out, "frame");
        assertTrue(built.contains("--- VERTEX_SHADER\n" + VulkanFoliageShader.vertex(sway, 5)), built);
        assertTrue(built.contains("--- FRAGMENT_SHADER\n" + VulkanFoliageShader.fragment()), built);

        String draws = after(out, "draws");
        // A count of 2 means one bind, texture list and upload per chunk: chunk 0 0 for the grass
        // and chunk -1 -1 for the fern.
        assertEquals(2, count(draws, "vulkanmod bind pipeline mc2_foliage topology 4\n"
                + "vulkanmod textures mc2_foliage [3 Sampler0 texture 0, 4 Sampler2 texture 2]\n"
                + "vulkanmod upload mc2_foliage binding 0: MVP="), draws);
        // Region offsets are the chunk's corner minus the camera at 0.5 1.62 0.5 (camera block
        // plus offset). That gives -16 - 0.5 = -16.5 here and 0 - 0.5 = -0.5 for chunk 0 0, with y
        // -1.62 for both.
        assertTrue(draws.contains(" mc2_RegionOffset=[-16.5, -1.62, -16.5, 0.0] mc2_CameraBlock=[0.0, 1.0, 0.0, 0.0] "
                + "mc2_CameraOffset=[0.5, 0.62, 0.5, 0.0] mc2_SwayEdge=[64.0, 0.0, 0.0, 0.0] mc2_GameTime=0.0 "
                + "mc2_SwayIntensity=1.0 mc2_CalmSway=0.3\n"), draws);
        assertTrue(draws.contains(" mc2_RegionOffset=[-0.5, -1.62, -0.5, 0.0] "), draws);
        // The player's cell: the pushes start at the 33rd matrix, after room for 128 positions.
        assertEquals(2, count(draws, "binding 1: mc2_CellCount=1 mc2_CellBoundsMin=[0.5, 0.0, 0.5, 0.0] "
                + "mc2_CellBoundsMax=[0.5, 0.0, 0.5, 0.0] mc2_CellPosition0=[0.5, 0.0, 0.5, 1.1, 0.0, 0.0, 0.0, 0.0, 0.0, "
                + "0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0] mc2_CellForce0=[0.0, 0.0, 0.0, 1.0, 0.0, "), draws);
        assertEquals(2, count(draws, "mc2_AlphaCutout=0.1\nvkCmdBindVertexBuffers first 0 buffers ["), draws);
        assertEquals(2, count(draws, DRAW), draws);
        // Both sections' meshes leave their foliage to the GPU.
        assertFalse(draws.contains("mesh 0 0 0 "), draws);
        assertTrue(draws.contains("mesh -1 -1 -1 quads 514\n"), draws);
    }

    @Test
    void aFailedRouteIsWarnedOnceAndLeavesTheFoliageToTheMeshes() throws Exception {
        String out = run(dir, "place short_grass 0 0 2\nframe 3\ndraws",
                "--with", "vulkanmod", "--vulkanmod-without-texture-selector");
        // Three frames are drawn, yet the warning appears once.
        assertEquals(1, count(out, "can't draw through VulkanMod"), out);
        String draws = after(out, "draws");
        assertTrue(draws.contains("mesh 0 0 0 quads 2\n"), draws);
        assertFalse(draws.contains("vulkanmod") || draws.contains("vkCmd") || draws.contains("draw mc2"), draws);
    }

    @Test
    void theShadersBindEachBlockOnceReadCellsThroughTheSwitchAndMeetAtTheirLocations() {
        String vertex = VulkanFoliageShader.vertex("", 5), fragment = VulkanFoliageShader.fragment();
        // The bindings of the pipeline built in VulkanLegacyDraw: blocks 0 to 2, then the samplers.
        List<String> bindings = new ArrayList<>();
        // The optional sampler2D lets one pattern catch both uniform blocks and samplers, in the
        // order they appear across the vertex text and then the fragment text.
        Matcher m = Pattern.compile("layout\\(binding = (\\d+)\\) uniform (?:sampler2D )?(\\w+)").matcher(vertex + fragment);
        while (m.find()) bindings.add(m.group(1) + " " + m.group(2));
        assertEquals(List.of("4 Sampler2", "0 MC2Foliage", "1 FoliageInteraction", "3 Sampler0", "2 MC2FoliageFog"), bindings);

        // With 128 cells packed four to a matrix, i >> 2 picks the matrix and i & 3 its column.
        // Cell 5 is case 1, column 1, and the last case is 31.
        assertTrue(vertex.contains("#define MC2_MAX_CELLS 128\n#define MC2_NO_UNIFORM_ARRAYS\n\nvec4 mc2_cellPosition(int i) {\n"
                + "    int column = i & 3;\n    switch (i >> 2) {\n        case 0: return mc2_CellPosition0[column];\n"), vertex);
        assertTrue(vertex.contains("        case 31: return mc2_CellForce31[column];\n    }\n    return vec4(0.0);\n}\n"), vertex);
        assertFalse(vertex.contains("case 32:"), vertex);

        assertTrue(vertex.contains("layout(location = 5) in float SwayCell;\nlayout(location = 6) in float SwayWeights;\n"), vertex);
        // Each varying must have the same location as a vertex output and as a fragment input.
        for (String varying : List.of("0) %s vec4 vertexColor;", "1) %s vec2 texCoord0;", "2) %s float vertexDistance;")) {
            assertTrue(vertex.contains("layout(location = " + varying.formatted("out")), vertex);
            assertTrue(fragment.contains("layout(location = " + varying.formatted("in")), fragment);
        }
    }

    /**
     * Splitting with limit -1 keeps trailing empty pieces, so the piece count minus one counts
     * every occurrence, even one at the very end.
     */
    private static int count(String text, String part) {
        return text.split(Pattern.quote(part), -1).length - 1;
    }
}
