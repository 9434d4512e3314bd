package net.obnofen.mc2.mc2_interactivefoliage.gpu;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.regex.Pattern;

import net.obnofen.mc2.mc2_interactivefoliage.ModTemplate;

/** Teaches the GPU foliage shaders about Polytone's coloured-light
 *  lightmap, once Polytone edits the terrain shader, so foliage matches
 *  the blocks around it.
 */
final class PolytoneColoredLight {
    private static final String PATCHER =
            "net.mehvahdjukaar.polytone.content.shaders.light.LightShaderPatcher";

    /** The identifier Polytone gives the lightmap in the shaders it
     *  patches. Variants without coloured lighting never say it. */
    static final String TINTED_READ = "_polyColoredLightmap";

    private static final MethodHandle PATCH_SODIUM = find("patchSodiumChunkShader");

    /** Set by the first shader we fail on. The foliage keeps the
     *  game's light, and the complaint is not repeated every rebuild.*/
    private static boolean failed;

    private PolytoneColoredLight() {}

    /** Found by name, so a Polytone that drops or renames the patcher
     * leaves the foliage as it is instead of stopping the game. */
    private static MethodHandle find(String name) {
        if (!ModTemplate.xplat().isModLoaded("polytone")) {
            return null;
        }
        try {
            // The class is looked up without being initialised, so nothing of Polytone's runs
            // until the patcher is first invoked.
            var patcher = Class.forName(PATCHER, false, PolytoneColoredLight.class.getClassLoader());
            return MethodHandles.publicLookup().findStatic(patcher, name,
                    MethodType.methodType(String.class, String.class));
        } catch (ReflectiveOperationException | LinkageError e) {
            return null;
        }
    }

    /** The foliage's vertex shader, run through Polytone's own patcher
     *  so it reads the coloured lightmap too. Polytone's Globals block is
     *  dropped in favour of mc2's, and the names Polytone reaches into it
     *  by are defined onto mc2's members.
     */
    static String tintSodiumVertex(String vertex, String terrainVertex, String globalsBlock) {
        // Patching only happens once Polytone's lightmap name appears in the terrain vertex
        // shader, which shows Polytone has edited it.
        if (PATCH_SODIUM == null || failed || vertex == null || terrainVertex == null
                || !terrainVertex.contains(TINTED_READ)) {
            return vertex;
        }
        try {
            // invokeExact needs the String cast to match the (String)String type exactly, or it
            // throws instead of calling.
            return shareGlobals(vertex, (String) PATCH_SODIUM.invokeExact(vertex), globalsBlock);
        } catch (Throwable t) {
            failed = true;
            ModTemplate.LOGGER.warn("Polytone's coloured lights could not be added to the GPU foliage's shaders; the foliage near the player keeps the game's light", t);
            return vertex;
        }
    }

    private static final Pattern VERSION =
            Pattern.compile("^\\s*#version[^\\n]*\\n", Pattern.MULTILINE);
    private static final Pattern GLOBALS =
            Pattern.compile("layout\\s*\\(\\s*std140\\s*\\)\\s*uniform\\s+Globals\\s*\\{([^}]*)\\}\\s*;");
    private static final Pattern MEMBER =
            Pattern.compile("\\b\\w+\\s+(\\w+)\\s*;");

    /** Takes Polytone's globals block out of the foliage's vertex shader and
     *  keeps its own. If the shape of Polytone's output is not what was
     *  expected, the patched shader is returned unchanged.
     */
    private static String shareGlobals(String original, String tinted, String globalsBlock) {
        var version = VERSION.matcher(original);
        if (!version.find()) {
            return tinted;
        }
        // The rest assumes Polytone leaves the version line in place, so the same offset in the
        // patched text falls just after it.
        int body = version.end();
        // The original text that follows the version directive marks,
        // in the patched file, where the copy of the original shader
        // starts; the globals block found after it is moved up to the top.
        String next = original.substring(body, Math.min(original.length(), body + 400));
        // Up to 400 characters of the original after the version line mark where the original's
        // copy begins; the search starts at the same offset.
        int edited = tinted.indexOf(next, body);
        int seam = edited < 0 ? -1 : tinted.indexOf(globalsBlock, edited);
        if (seam < 0) {
            return tinted;
        }
        // The text Polytone inserted between the version line and the copy of the original shader.
        String statement = tinted.substring(body, edited);
        var declaration = GLOBALS.matcher(statement);
        if (!declaration.find()) {
            return tinted;
        }
        StringBuilder aliases = new StringBuilder();
        var member = MEMBER.matcher(declaration.group(1));
        while (member.find()) {
            String field = member.group(1);
            // Every member of Polytone's block must exist in mc2's block as " mc2_<name>;", or an
            // alias would point at nothing; one miss gives up.
            if (!globalsBlock.contains(" mc2_" + field + ";")) {
                return tinted;
            }
            // For example "float GameTime;" becomes "#define GameTime mc2_GameTime".
            aliases.append("#define ").append(field).append(" mc2_").append(field).append('\n');
        }
        String rest = tinted.substring(edited);
        int at = seam - edited;
        // The order is the version line, then mc2's block, then the aliases so they come before
        // any use, then Polytone's insert without its block, then the original with its first copy
        // of mc2's block removed.
        return tinted.substring(0, body) + globalsBlock + aliases
                + statement.substring(0, declaration.start()) + statement.substring(declaration.end())
                + "\n"
                + rest.substring(0, at) + rest.substring(at + globalsBlock.length());
    }

}
