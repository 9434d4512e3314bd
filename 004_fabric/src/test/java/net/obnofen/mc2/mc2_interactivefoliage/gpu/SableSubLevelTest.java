/*
 * Runs game scripts with Sable named and checks three things. Grass on a sub-level is drawn
 * through the foliage_sublevel pipeline with a FoliageSubLevel block that follows the sub-level's
 * pose, and the shade function joins the shader only once shading is on. A Sable that stops
 * answering is warned of once while the chunk mesh takes the grass back. The last two tests call
 * SubLevelFoliageShader.withSway directly, once with the exact lines it rewrites and once with
 * near copies it must leave alone.
 */
package net.obnofen.mc2.mc2_interactivefoliage.gpu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static standin.launch.GameRun.after;
import static standin.launch.GameRun.run;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job F11 through the start with Sable named, SubLevelFoliageShader.withSway and SableBridge's give-up latch. */
class SableSubLevelTest {

    private static final String SUB_LEVEL = "sable sublevel 0 0 100 5 0 90\nplace short_grass 0 0 2\nframe\n";

    @TempDir Path dir;

    @Test
    void grassOnASubLevelIsDrawnAtItsPoseWithTheShadeBlockOnlyWhileShadingIsOn() throws Exception {
        String out = run(dir, SUB_LEVEL + "draws\nbuffers\nshaders\nsable shading on\nsable sublevel 0 0 120 5 0 90\n"
                + "frame\nbuffers\nshaders", "--with", "sable");
        // Cuts the output at the second sub-level command, so after(moved, ...) reads only the
        // frame drawn with shading on and the sub-level at x 120.
        String moved = out.substring(out.lastIndexOf("> sable sublevel"));
        assertTrue(after(out, "draws").contains("draw mc2_interactivefoliage:foliage_sublevel 'foliage 0 0' into main color/main depth "
                + "vertices 8 uniforms [FoliageMatrices, FoliageSway, FoliageInteraction, FoliageSubLevel]"), out);
        // The orientation from the level into the sub-level (yaw 90), the position, the rotation point.
        String turned = "FoliageSubLevel: 0.0000 0.0000 1.0000 0.0000 0.0000 1.0000 0.0000 0.0000 -1.0000 0.0000 0.0000 0.0000 ";
        assertTrue(after(out, "buffers").contains(turned + "100.0000 5.0000 0.0000 0.0000 8.0000 0.0000 8.0000 0.0000\n"), out);
        // Between the two frames only the position's x changes, from 100 to 120; the orientation
        // and the trailing values stay the same.
        assertTrue(after(moved, "buffers").contains(turned + "120.0000 5.0000 0.0000 0.0000 8.0000 0.0000 8.0000 0.0000\n"), out);
        String unshaded = after(out, "shaders"), shaded = after(moved, "shaders");
        // Takes the last foliage_sublevel text, the one built after shading was switched on.
        String text = shaded.substring(shaded.lastIndexOf("pipeline mc2_interactivefoliage:foliage_sublevel"));
        assertTrue(unshaded.contains("pos.xz += mc2_subLevelLevel(offset) + push;") && !unshaded.contains("mc2_subLevelShade"), out);
        assertTrue(text.contains("pos.xz += mc2_subLevelLevel(offset) + push;") && text.contains("float mc2_subLevelShade(")
                && text.contains("vec3 pos = mc2_subLevelBend(Position + mc2_RegionOffset.xyz, SwayCell, SwayWeights, mc2_GameTime);"), text);
    }

    @Test
    void aSableThatStopsAnsweringIsWarnedOfOnceAndLeftItsFoliage() throws Exception {
        String out = run(dir, SUB_LEVEL + "sable stop\nframe 3\ndraws", "--with", "sable");
        assertEquals(1, out.split("Sable is installed, but not a version").length - 1, out);
        String draws = after(out, "draws");
        // Two mesh quads mean the grass is back in the chunk mesh, and no foliage pipeline draws
        // it.
        assertTrue(draws.contains("mesh 0 0 0 quads 2\n") && !draws.contains("draw mc2_interactivefoliage"), draws);
    }

    @Test
    void theDeclarationGoesBeforeItsNameIsRewrittenAndTheIncludeFollows() {
        // The input uses CRLF line ends, and the output must carry LF only.
        String out = SubLevelFoliageShader.withSway("const vec2 MC2_WIND_DIRECTION = vec2(-1.0, 0.0);\r\n"
                + "vec2 w = MC2_WIND_DIRECTION;\r\npos.xz += offset + push;\r\n", false);
        assertTrue(out.startsWith("vec2 mc2_subLevelWindDirection();\nvec2 mc2_subLevelLevel(vec2 offset);\n\n"
                + "vec2 w = mc2_subLevelWindDirection();\npos.xz += mc2_subLevelLevel(offset) + push;\n\n"), out);
        assertTrue(out.contains("vec3 mc2_subLevelBend(") && !out.contains("MC2_WIND_DIRECTION") && !out.contains("\r"), out);
    }

    @Test
    void withoutTheExactLinesTheSwayStaysAsItIs() {
        // The missing space after the comma and the swapped push + offset keep the exact-line
        // rewrite from matching, so the sway comes back verbatim after a line break.
        String sway = "const vec2 MC2_WIND_DIRECTION = vec2(-1.0,0.0);\nvec2 w = MC2_WIND_DIRECTION;\npos.xz += push + offset;\n";
        assertTrue(SubLevelFoliageShader.withSway(sway, false).contains("\n" + sway), sway);
    }
}
