// Stand-in for VulkanMod's shader loader: shader texts and JSON configs read from the class path,
// with defines put after the #version line.
package net.vulkanmod.render.shader;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class ShaderLoadUtil {
    public static String resolveShaderPath(String base, String folder) { return base + folder; }

    /** Null when there is no such file. */
    public static String loadShader(String path, String file, List<String> defines) throws IOException {
        try (InputStream in = ShaderLoadUtil.class.getResourceAsStream("/" + path + "/" + file)) {
            if (in == null) return null;
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            int after = text.indexOf('\n', text.indexOf("#version")) + 1;
            StringBuilder lines = new StringBuilder(text.substring(0, after));
            if (defines != null) defines.forEach(define -> lines.append("#define ").append(define).append('\n'));
            return lines.append(text.substring(after)).toString();
        }
    }

    public static JsonObject getJsonConfig(String path, String name) throws IOException {
        String text = loadShader(path, name + ".json", null);
        return text == null ? null : JsonParser.parseString(text).getAsJsonObject();
    }
}
