/*
 * Builds one GLSL source from a sway program and a packaged sub-level include. withSway first
 * rewrites the sway text: it replaces the wind-direction constant with a function call and routes
 * the horizontal move through mc2_subLevelLevel. It then reads the include through read, keeps or
 * drops its shaded section, and puts forward declarations ahead of both parts.
 */
package net.obnofen.mc2.mc2_interactivefoliage.gpu;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

/**
 * Combines the sway transform with the sub-level include, without understanding the
 * sway GLSL itself.
 */
final class SubLevelFoliageShader {
    /**
     * These are matched as exact text, so a sway source that spells them differently passes
     * through unchanged.
     */
    private static final String WIND_DIRECTION = "const vec2 MC2_WIND_DIRECTION = vec2(-1.0, 0.0);";
    private static final String WIND_DIRECTION_NAME = "MC2_WIND_DIRECTION";
    private static final String SWAY_MOVE = "pos.xz += offset + push;";
    private static final String LEVEL_MOVE = "pos.xz += mc2_subLevelLevel(offset) + push;";
    private static final String SHADE_BEGIN = "#ifdef MC2_SUB_LEVEL_SHADE\n";
    private static final String SHADE_END = "#endif\n";
    static final String BEND_OPEN = "mc2_subLevelBend(";
    static final String BEND_CLOSE = ", SwayCell, SwayWeights, mc2_GameTime)";

    private static final String DECLARED_AHEAD =
        "vec2 mc2_subLevelWindDirection();\nvec2 mc2_subLevelLevel(vec2 offset);\n";

    private SubLevelFoliageShader() {
    }

    static String withSway(String sway, boolean shaded) {
        String unixSway = sway.replace("\r\n", "\n");
        // The name is only rewritten when the constant's declaration is present. A sway that
        // declares its own wind direction some other way keeps its name.
        if (unixSway.contains(WIND_DIRECTION)) {
            unixSway = unixSway.replace(WIND_DIRECTION, "").replace(
                WIND_DIRECTION_NAME, "mc2_subLevelWindDirection()");
        }
        unixSway = unixSway.replace(SWAY_MOVE, LEVEL_MOVE);

        String source = read();
        int from = source.indexOf(SHADE_BEGIN);
        // Searching from max(from, 0) finds the end marker after the begin marker, or from the
        // start when there is none.
        int to = source.indexOf(SHADE_END, Math.max(from, 0));
        // If either marker is missing, the include is kept whole, markers and all. Otherwise
        // shaded keeps the body and drops both marker lines, and unshaded drops all three parts.
        if (from >= 0 && to >= 0) {
            source = source.substring(0, from)
                + (shaded ? source.substring(from + SHADE_BEGIN.length(), to) : "")
                + source.substring(to + SHADE_END.length());
        }
        // The sub-level functions are defined in the include after the sway, so they are
        // declared ahead of it.
        return DECLARED_AHEAD + unixSway + "\n" + source;
    }

    private static String read() {
        String path = "/assets/mc2_interactivefoliage/shaders/include/sublevel.glsl";
        try (InputStream in = SubLevelFoliageShader.class.getResourceAsStream(path)) {
            if (in == null) throw new IOException("Missing " + path);
            // Line endings are normalised so the "\n"-terminated markers also match a file saved
            // with CRLF.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("\r\n", "\n");
        } catch (IOException cause) {
            throw new UncheckedIOException(cause);
        }
    }
}
