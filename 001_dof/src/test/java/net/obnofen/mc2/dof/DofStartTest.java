/*
 * Each test runs a command script against a fresh temporary game directory, then checks the
 * printed log and the config/mc2_dof.json left behind; an empty script is a plain start. config()
 * re-reads the file on every call, so each assertion sees the last save, and writeConfig seeds the
 * file before run.
 */
package net.obnofen.mc2.dof;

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

/** Jobs D1-D7 and D11, each through the stand-in game's start. */
class DofStartTest {

    @TempDir Path dir;

    private JsonObject config() throws Exception {
        return JsonParser.parseString(Files.readString(dir.resolve("config/mc2_dof.json"))).getAsJsonObject();
    }

    /**
     * The temporary directory starts empty, so the config folder has to exist before the file is
     * written.
     */
    private void writeConfig(String json) throws Exception {
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/mc2_dof.json"), json);
    }

    @Test
    void startRegistersKeysCommandAndHudAndCreatesTheConfig() throws Exception {
        String out = run(dir, "");
        assertTrue(out.contains("entrypoint client net.obnofen.mc2.dof.DepthOfFieldMod"), out);
        assertTrue(out.contains("keys [key.mc2dof.toggle, key.mc2dof.open_config, key.mc2dof.focus_mode]"), out);
        assertTrue(out.contains("commands [udof]"), out);
        assertTrue(out.contains("hud [dof:focus_rect]"), out);
        assertTrue(config().get("enabled").getAsBoolean());
        assertEquals("BALANCED", config().get("quality").getAsString());
        // The raw text is checked as well: the file is pretty-printed with two-space indentation.
        assertTrue(Files.readString(dir.resolve("config/mc2_dof.json")).contains("\n  \"enabled\": true"));
    }

    @Test
    void malformedConfigIsRewrittenWithDefaultsAtStart() throws Exception {
        // The JSON breaks off mid-value, and the 0.7 read before the break is not kept: focusWidth
        // comes back as its default 0.4.
        writeConfig("{\"focusWidth\": 0.7, \"enabled\": ");
        run(dir, "");
        assertEquals(0.4f, config().get("focusWidth").getAsFloat());
    }

    @Test
    void toggleKeyFlipsEnabledAndSaves() throws Exception {
        // From the default true, one press turns DoF off, and the key opens no screen.
        String out = run(dir, "key key.mc2dof.toggle");
        assertTrue(out.contains("pressed key.mc2dof.toggle; screen none"), out);
        assertFalse(config().get("enabled").getAsBoolean());
    }

    @Test
    void openConfigKeyOpensTheScreen() throws Exception {
        String out = run(dir, "key key.mc2dof.open_config");
        assertTrue(out.contains("pressed key.mc2dof.open_config; screen DofConfigScreen"), out);
    }

    @Test
    void focusModeKeyFlipsCursorFocusAndSaves() throws Exception {
        run(dir, "key key.mc2dof.focus_mode");
        assertTrue(config().get("cursorFocus").getAsBoolean());
    }

    @Test
    void udofConfigOpensTheScreenOnTheNextTick() throws Exception {
        // The first screen check comes right after the command and still shows none; the settings
        // screen appears only after the tick.
        String out = run(dir, "chat /udof config\nscreen\ntick\nscreen");
        assertTrue(after(out, "screen").startsWith("screen none"), out);
        assertTrue(out.contains("screen DofConfigScreen 'MC2 DoF Settings'"), out);
    }

    @Test
    void hudDrawsEightBracketStripsOnlyInAreaModeWithNoScreen() throws Exception {
        writeConfig("{\"showFocusRect\": true}");
        // With no screen open, the area brackets draw, nine draws in all. Opening the settings
        // screen stops them. After esc, the focus mode key switches to cursor focus, whose frame
        // has one draw and no buffers.
        String out = run(dir, "frame\ndraws\nkey key.mc2dof.open_config\nframe\nesc\nkey key.mc2dof.focus_mode\nframe");
        String first = after(out, "frame");
        assertTrue(first.startsWith("frame: 9 draws"), first);
        assertTrue(out.contains("fill 376 214 381 215 #66FFFFFF"), out);
        assertTrue(out.contains("fill 477 261 478 266 #66FFFFFF"), out);
        assertFalse(out.substring(out.indexOf("> key key.mc2dof.open_config")).contains("#66FFFFFF"), out);
        assertTrue(out.endsWith("frame: 1 draws, buffers []\n"), out);
    }

    @Test
    void modMenuOpensTheConfigScreenWithItsListAsParent() throws Exception {
        // 427 298 is the save button's row on the settings screen, so saving goes back to the Mods
        // list it was opened from.
        String out = run(dir, "modmenu dof\nclick 427 298\nscreen");
        assertTrue(out.contains("opened DofConfigScreen"), out);
        assertTrue(after(out, "screen").startsWith("screen ModsScreen 'Mods'"), out);
    }
}
