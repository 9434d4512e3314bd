/*
 * Each test drives the config screens by clicking at coordinates from the row layout above, then
 * checks the printed widgets and draws or the saved config. A slider click maps mouse x to (x -
 * left - 4) / (width - 8), as the worked values bear out: on the 40 px slider at 487, x 507 gives
 * 16 / 32 = 0.5.
 */
package net.obnofen.mc2.dof.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static standin.launch.GameRun.after;
import static standin.launch.GameRun.run;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Jobs D8 and D9 through the stand-in game's start. DofConfigScreen's rows on the 854x480 window:
 * on/off y 60, near blur 88, cinematic 116, focus area 144, style 172 (sliders at x 487, 40 wide),
 * speed 200, intensity 228 (sliders x 327, 178 wide; reset buttons x 509), calibrate 256, save 288.
 */
class DofScreensTest {

    @TempDir Path dir;

    private JsonObject config() throws Exception {
        return JsonParser.parseString(Files.readString(dir.resolve("config/mc2_dof.json"))).getAsJsonObject();
    }

    @Test
    void everyControlChangesTheConfigAndSaveWritesItAndReturns() throws Exception {
        // Clicks at x 427 hit the four full-width switches. On the style row, 400 cycles the
        // quality and 507 sets its sample slider to 0.5. 416 puts speed at 85 / 170 = 0.5, 501
        // puts intensity at 170 / 170 = 1.0, and the last click saves.
        String out = run(dir, String.join("\n", "modmenu dof", "click 427 70", "click 427 98", "click 427 126",
                "click 427 154", "click 400 182", "click 507 182", "click 416 210", "click 501 238", "click 427 298"));
        JsonObject c = config();
        assertFalse(c.get("enabled").getAsBoolean());
        assertEquals("ON", c.get("nearBlurMode").getAsString());
        assertTrue(c.get("cinematicBackground").getAsBoolean());
        assertTrue(c.get("showFocusRect").getAsBoolean());
        assertEquals("QUALITY", c.get("quality").getAsString());
        assertEquals(56, c.get("bokehSamples").getAsInt());
        // Half the speed slider is stored as 2.05, and the top of the intensity slider as 1.5.
        assertEquals(2.05f, c.get("focusSpeedMultiplier").getAsFloat(), 0.001f);
        assertEquals(1.5f, c.get("blurIntensity").getAsFloat(), 0.001f);
        assertTrue(after(out, "click 427 298").contains("screen ModsScreen"), out);
    }

    @Test
    void styleButtonShowsOneSampleSliderAndEachSliderMapsAsItsCommentSays() throws Exception {
        // The first click moves the slider shown for BALANCED. The two style clicks then step
        // through QUALITY to PERFORMANCE, whose slider takes the 507 click.
        String out = run(dir, String.join("\n", "key key.mc2dof.open_config", "click 510 182", "screen",
                "click 400 182", "click 400 182", "click 507 182", "esc"));
        // 0.59375 gives 24 + 14 = 38, stored as 36; opening keeps 8 iterations.
        String first = after(out, "screen");
        // Both sample sliders sit in the same place, and only the one for the current style is
        // visible.
        assertTrue(first.contains("class_357 '36' at 487,172 40x20 visible=true"), first);
        assertTrue(first.contains("class_357 '8' at 487,172 40x20 visible=false"), first);
        // Kawase 0.5 gives 8.
        JsonObject c = config();
        assertEquals(36, c.get("gaussianSamples").getAsInt());
        assertEquals(8, c.get("kawaseIterations").getAsInt());
        assertEquals("PERFORMANCE", c.get("quality").getAsString());
    }

    @Test
    void resetButtonsAppearPastTheirTolerancesAndResetTheirValue() throws Exception {
        // 372 and 416 give 41 / 170 and 85 / 170 of the sliders, and 374 and 417 go one pixel
        // further. 518 falls inside each 18 px reset button at 509.
        String out = run(dir, String.join("\n", "key key.mc2dof.open_config", "click 372 210", "click 416 238", "screen",
                "click 374 210", "click 417 238", "screen", "click 518 210", "click 518 238", "screen", "esc"));
        // Splitting on the echoed screen command leaves the output of each screen check at indices
        // 1 to 3.
        String[] screens = out.split("> screen\n");
        // 1.0406 and 1.0 keep both reset buttons hidden; 1.0865 and 1.0059 show them.
        assertTrue(screens[1].contains("'Natural' at 327,200 178x20"), screens[1]);
        assertTrue(screens[1].contains("'↺' at 509,200 18x20 visible=false"), screens[1]);
        assertTrue(screens[1].contains("'100%' at 327,228"), screens[1]);
        assertTrue(screens[1].contains("'↺' at 509,228 18x20 visible=false"), screens[1]);
        assertTrue(screens[2].contains("'Natural' at 327,200"), screens[2]);
        assertTrue(screens[2].contains("'↺' at 509,200 18x20 visible=true"), screens[2]);
        assertTrue(screens[2].contains("'101%' at 327,228"), screens[2]);
        assertTrue(screens[2].contains("'↺' at 509,228 18x20 visible=true"), screens[2]);
        assertTrue(screens[3].contains("'Natural' at 327,200"), screens[3]);
        assertTrue(screens[3].contains("'100%' at 327,228"), screens[3]);
        // The reset stores exactly 1.0.
        assertEquals(1.0f, config().get("focusSpeedMultiplier").getAsFloat(), 1.0e-5f);
    }

    @Test
    void calibrateIsInactiveOutsideAWorldAndTheHintIsDrawn() throws Exception {
        // leave quits the world before the Mods list opens the settings screen.
        String out = run(dir, "leave\nmodmenu dof\nscreen\nframe\ndraws");
        assertTrue(out.contains("class_4185 'Calibrate Focus Area...' at 327,256 200x20 visible=true active=false"), out);
        assertTrue(out.contains("'Join a world to calibrate the focus area'"), out);
    }

    @Test
    void calibrationBarsDragClampedAndEscapeSavesAndReturns() throws Exception {
        // 427 266 opens calibration. The width bar is dragged from x 326 to 900 and the height bar
        // from y 283 to 10, both past their ends, so they clamp to 1.0 and 0.05.
        String out = run(dir, String.join("\n", "key key.mc2dof.open_config", "click 427 266", "screen",
                "click 326 60", "drag 900 60", "release 900 60", "click 809 283", "drag 809 10", "release 809 10",
                "frame", "draws", "screen", "esc"));
        // The reset button at the top left stays hidden while both values are at their defaults.
        assertTrue(after(out, "screen").contains("'↺' at 8,8 20x20 visible=false"), out);
        String draws = after(out, "draws");
        // Width 1.0 and height 0.05: the preview rectangle is 256 x 13 px about the centre.
        assertTrue(draws.contains("fill 299 234 305 235 #AAFF8800"), draws);
        assertTrue(draws.contains("text 45 40 'Focus Width: 1.00'"), draws);
        assertTrue(draws.contains("'0.05'"), draws);
        assertTrue(out.substring(out.lastIndexOf("> screen")).contains("'↺' at 8,8 20x20 visible=true"), out);
        // Escape leaves calibration for the settings screen and saves, as the file checks below
        // show.
        assertTrue(out.endsWith("screen DofConfigScreen\n"), out);
        assertEquals(1.0f, config().get("focusWidth").getAsFloat());
        assertEquals(0.05f, config().get("focusHeight").getAsFloat());
    }

    @Test
    void calibrationResetAndFocusModeButtons() throws Exception {
        // 400 60 moves the width bar, 18 18 hits the reset button at 8,8, and 786 466 hits the
        // focus mode button.
        String out = run(dir, String.join("\n", "key key.mc2dof.open_config", "click 427 266", "click 400 60",
                "release 400 60", "click 18 18", "screen", "click 786 466", "frame", "draws"));
        String screen = after(out, "screen");
        assertTrue(screen.contains("'↺' at 8,8 20x20 visible=false"), screen);
        assertTrue(config().get("cursorFocus").getAsBoolean());
        assertEquals(0.4f, config().get("focusWidth").getAsFloat());
        // Cursor mode draws the centre marker and no bars.
        String draws = after(out, "draws");
        // A 4 px square about the window centre, 427 240.
        assertTrue(draws.contains("fill 425 238 429 242 #AAFF8800"), draws);
        assertFalse(draws.contains("Focus Width"), draws);
    }
}
