// Stand-in for Polytone's light shader patcher: adds its globals and the coloured-lightmap read to a chunk shader.
package net.mehvahdjukaar.polytone.content.shaders.light;

public final class LightShaderPatcher {
    private static final String INSERT = """
            layout(std140) uniform Globals {
                vec2 ScreenSize;
                float SkyDarken;
            };
            uniform sampler2D _polyColoredLightmap;
            vec4 _polyLight(ivec2 uv) { return texelFetch(_polyColoredLightmap, uv / 16, 0) * (1.0 - SkyDarken); }
            """;

    /** The shader with Polytone's insert after its #version line. */
    public static String patchSodiumChunkShader(String shader) {
        int version = shader.indexOf("#version");
        if (version < 0) throw new IllegalArgumentException("No #version line in the shader");
        int end = shader.indexOf('\n', version) + 1;
        return shader.substring(0, end) + INSERT + shader.substring(end);
    }
}
