package net.obnofen.mc2.mc2_interactivefoliage.gpu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static standin.launch.GameRun.after;
import static standin.launch.GameRun.run;

import java.nio.file.Path;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job F12 through the start, then PolytoneColoredLight's give-ups and latch with the stand-in patcher. */
class PolytoneTest {

    @TempDir Path dir;

    @Test
    void foliageCastsIntoPolytonesShadowMapAndReadsItsColouredLight() throws Exception {
        String out = run(dir, "place short_grass 0 0 2\nframe 2\ndraws\nbuffers\nshaders", "--with", "polytone");
        // The foliage is drawn into Polytone's two views before its entities.
        assertTrue(after(out, "draws").contains("'foliage shadow 0 0' into polytone shadow color/polytone shadow depth "
                + "vertices 8 uniforms [FoliageMatrices, FoliageSway, FoliageInteraction]\npolytone shadow: 0 entities"), out);
        // Polytone's light looks down from 64 blocks above the camera over 128 blocks.
        assertTrue(after(out, "buffers").contains("FoliageShadowMatrices: 0.0156 0.0000 0.0000 0.0000 0.0000 0.0000 -0.0156 "
                + "0.0000 0.0000 -0.0156 0.0000 0.0000 "), out);
        String vertex = after(out, "shaders");
        assertEquals(2, vertex.split("uniform Globals").length, vertex);
        assertTrue(vertex.startsWith("pipeline mc2_interactivefoliage:foliage\n#version 330\nlayout(std140) uniform Globals {\n"
                + "    vec2 mc2_ScreenSize;\n    float mc2_SkyDarken;\n};\n#define ScreenSize mc2_ScreenSize\n"
                + "#define SkyDarken mc2_SkyDarken\n\nuniform sampler2D _polyColoredLightmap;"), vertex);

        String old = run(dir, "place short_grass 0 0 2\nframe 3\ndraws", "--with", "polytone", "--polytone-no-depth");
        assertEquals(2, old.split("shadow map could not be read").length, old);
        assertFalse(after(old, "draws").contains("foliage shadow"), old);
    }

    @Test
    void anUnexpectedShapeKeepsPolytonesTextAndAFailedPatchIsNotRetried() throws Exception {
        FabricLoader.start(dir, Set.of("polytone"));
        String block = "layout(std140) uniform Globals {\n    vec2 mc2_ScreenSize;\n    float mc2_SkyDarken;\n};\n";
        String terrain = "uniform sampler2D _polyColoredLightmap;";
        String vertex = "#version 330\n" + block + "void main() {}\n";
        // Polytone's SkyDarken has no mc2_ member to alias onto.
        String partial = "layout(std140) uniform Globals {\n    vec2 mc2_ScreenSize;\n};\n";
        String kept = PolytoneColoredLight.tintSodiumVertex("#version 330\n" + partial + "void main() {}\n", terrain, partial);
        assertTrue(kept.contains("_polyColoredLightmap") && !kept.contains("#define"), kept);
        // A globals block, with every member Polytone's has, that the shader does not hold.
        kept = PolytoneColoredLight.tintSodiumVertex(vertex, terrain, block.replace("};", "    float mc2_Fog;\n};"));
        assertTrue(kept.contains("_polyColoredLightmap") && !kept.contains("#define"), kept);

        // Polytone's patcher refuses a shader without a #version line; the foliage then keeps the game's light.
        assertEquals("void main() {}\n", PolytoneColoredLight.tintSodiumVertex("void main() {}\n", terrain, block));
        assertEquals(vertex, PolytoneColoredLight.tintSodiumVertex(vertex, terrain, block));
    }
}
