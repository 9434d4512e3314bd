package net.obnofen.mc2.dof.shader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static standin.launch.GameRun.after;
import static standin.launch.GameRun.run;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job D10 through the stand-in game's start. The player's eyes are at 0.5 1.62 0.5 looking along
 * +Z; a block at z 2 is hit 1.5 away. The printed words of DofParamsUniforms are view width and
 * height, hitDistance, currentBlur, cinematic blur and reference, pass index, hit size x and y,
 * samples, intensity, near blur.
 */
class DofEffectTest {

    @TempDir Path dir;

    private String[] words(String out) {
        String buffers = out.substring(out.lastIndexOf("> buffers\n") + 10);
        assertTrue(buffers.startsWith("DofParamsUniforms:"), out);
        return buffers.split("\n")[0].split(" ");
    }

    @Test
    void stoneInFrontIsFocusedBlurredAndTheBracketsTurnOrangeUntilDofIsToggledOff() throws Exception {
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/mc2_dof.json"), "{\"showFocusRect\": true}");
        String out = run(dir, "place stone 0 1 2\nframe 30\nbuffers\ndraws\nkey key.mc2dof.toggle\nframe");
        String[] w = words(out);
        assertEquals("1.5000", w[3]);
        float blur = Float.parseFloat(w[4]);
        assertTrue(blur > 0.05f && blur < 0.7f, out);
        String draws = after(out, "draws");
        assertTrue(draws.startsWith("post dof:dof_gaussian pass dof:post/dof_gaussian#0 on 854x480 uniform DofParamsUniforms\n"
                + "post dof:dof_gaussian pass dof:post/dof_gaussian#1"), draws);
        assertTrue(draws.contains("fill 376 214 381 215 #AAFF8800"), draws);
        assertTrue(out.contains("DofParamsUniforms: 854.0000 480.0000 1.5000 " + w[4] + " 0.0000 1.5000 i1"), out);
        assertTrue(out.endsWith("frame: 1 draws, buffers []\n"), out);
    }

    @Test
    void withNothingInRangeTheBlurFadesAndTheChainStops() throws Exception {
        String out = run(dir, "place stone 0 1 2\nframe 30\nplace air 0 1 2\nframe 150\nbuffers\nframe 300\ndraws");
        String[] w = words(out);
        assertEquals("999.0000", w[3]);
        assertTrue(Float.parseFloat(w[4]) < 0.05f, out);
        assertFalse(after(out, "draws").contains("post"), out);
    }

    @Test
    void thirdPersonViewsFocusFromTheCamera() throws Exception {
        // Back view: the camera is 4 behind the eyes, so the hit 1.5 from the eyes is focused 5.5 away.
        assertEquals("5.5000", words(run(dir, "place stone 0 1 2\nview 0 0 back\nframe 30\nbuffers"))[3]);
        // Front view: the focus is the player, 4 from the camera.
        String[] front = words(run(dir, "place stone 0 1 2\nview 0 0 front\nframe 30\nbuffers"));
        assertEquals("4.0000", front[3]);
        assertEquals("0.2500", front[8]);
    }

    @Test
    void anEntityInFrontIsFocusedAtItsBoxCentreWithItsSize() throws Exception {
        String[] w = words(run(dir, "entity pig 0.5 1 2.5\nframe 30\nbuffers"));
        assertEquals("2.0072", w[3]);
        // 0.9 wide × 0.7 / 2.0072 × 0.5
        assertEquals("0.1569", w[8]);
    }

    @Test
    void grassIsSkippedButCutoutsBetweenCameraAndPlayerHideTheRay() throws Exception {
        assertEquals("1.5000", words(run(dir, "place tall_grass 0 1 1\nplace stone 0 1 2\nframe 30\nbuffers"))[3]);
        // A poppy in the player's head block lies in the last tenth before the player.
        String out = run(dir, "place poppy 0 1 0\nview 0 0 back\nframe 30\nbuffers");
        assertTrue(out.endsWith("> buffers\n"), out);
    }

    @Test
    void aNarrowerFieldOfViewStretchesTheTrigger() throws Exception {
        String out = run(dir, "place stone 0 1 7\nframe 30\nbuffers\nzoom 0.5\nframe 30\nbuffers");
        assertTrue(after(out, "buffers").isEmpty(), out);
        assertEquals("6.5000", words(out)[3]);
    }
}
