// Stand-in for VulkanMod's shader loader: shader texts and JSON configs read from the class path,
// with defines put after the #version line.
package net.vulkanmod.render.shader;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;

import standin.game.Resources;

public class ShaderLoadUtil {
    public static String resolveShaderPath(String base, String folder) { return base + folder; }

    /** Null when there is no such file. */
    public static String loadShader(String path, String file, List<String> defines) {
        String text = Resources.read(path + "/" + file);
        if (text == null) return null;
        int after = text.indexOf('\n', text.indexOf("#version")) + 1;
        StringBuilder lines = new StringBuilder(text.substring(0, after));
        if (defines != null) defines.forEach(define -> lines.append("#define ").append(define).append('\n'));
        return lines.append(text.substring(after)).toString();
    }

    public static JsonObject getJsonConfig(String path, String name) {
        String text = loadShader(path, name + ".json", null);
        return text == null ? null : JsonParser.parseString(text).getAsJsonObject();
    }
}
