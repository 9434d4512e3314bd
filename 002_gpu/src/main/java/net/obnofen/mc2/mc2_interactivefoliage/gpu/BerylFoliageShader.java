package net.obnofen.mc2.mc2_interactivefoliage.gpu;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns a terrain vertex shader into a foliage shader by patching in the sway inputs,
 * the mod's uniform blocks and a swayed position.
 */
final class BerylFoliageShader {
	/**
	 * MC2Region is pinned to binding 2, the slot of the UBO2 block that patch() removes.
	 */
	static final int REGION_BINDING = 2;
	/**
	 * MC2Region's byte size with std140 offsets: 64 + 16 + 12 bytes, padded to 96, plus a 64-byte
	 * mat4 gives 160.
	 */
	static final int REGION_SIZE = 160;
	/**
	 * MC2Globals ends at byte 56 with std140 offsets: ivec3 at 0, vec3 at 16, vec2 at 32, floats
	 * at 40 and 44, ints at 48 and 52.
	 */
	static final int GLOBALS_SIZE = 56;
	// Material used when the shader gets no normal input.
	private static final int FOLIAGE_MATERIAL = 13;
	static final int LIGHT_BITS = 8;
	// Mask for the low light bits of mc2_UV2.
	private static final int LIGHT_MASK = (1 << LIGHT_BITS) - 1;

	private static final String INPUTS =
			"layout(location = %d) in float SwayCell;\n"
			+ "layout(location = %d) in float SwayWeights;\n";
	private static final String NO_NORMAL = "const vec3 Normal = vec3(0.0);\n";

	private static final String UNIFORMS =
			"""

			// The mod's: where the region is, what the sway goes by, and sway.glsl.
			layout(binding = %d) uniform MC2Region {
			    mat4 mc2_RegionView;
			    vec4 mc2_RegionColor;
			    vec3 mc2_RegionOffset;
			    mat4 mc2_RegionTexture;
			};

			layout(binding = %d) uniform MC2Globals {
			    ivec3 mc2_CameraBlockPos;
			    vec3 mc2_CameraOffset;
			    vec2 mc2_ScreenSize;
			    float mc2_GlintAlpha;
			    float mc2_GameTime;
			    int mc2_MenuBlurRadius;
			    int mc2_UseRgss;
			};

			layout(binding = %d) uniform FoliageSway {
			    float mc2_SwayIntensity;
			    float mc2_CalmSway;
			    vec4 mc2_SwayEdge;
			    vec4 mc2_Weather;
			};

			#define MC2_MAX_CELLS 128
			layout(binding = %d) uniform FoliageInteraction {
			    int mc2_CellCount;
			    vec4 mc2_CellBoundsMin;
			    vec4 mc2_CellBoundsMax;
			    vec4 mc2_CellPosition[MC2_MAX_CELLS];
			    vec4 mc2_CellForce[MC2_MAX_CELLS];
			};

			""";

	private static final String POSITION =
			"vec4 position = vec4(mc2_sway(Position + mc2_RegionOffset, mc2_RegionOffset,"
			+ " mc2_CameraBlockPos, mc2_CameraOffset, mc2_GameTime, SwayCell, SwayWeights), 1.0);";

	private BerylFoliageShader() {
	}

	/** Patches the terrain vertex shader, with the material fetch rewritten. */
	static String vertex(String terrain, String sway, int firstFreeBinding,
			int normalLocation, int swayLocation) {
		return patch(terrain, declarations(sway, firstFreeBinding), POSITION,
				normalLocation, swayLocation, true);
	}

	/** Patches the shadow vertex shader, leaving its material fetch alone. */
	static String shadowVertex(String shadow, String sway, int firstFreeBinding,
			int normalLocation, int swayLocation) {
		return patch(shadow, declarations(sway, firstFreeBinding), POSITION,
				normalLocation, swayLocation, false);
	}

	/** Patches a shader with caller-given declarations and swayed position expression. */
	static String legacyVertex(String beryls, String swayDeclarations, String swayed,
			int normalLocation, int swayLocation, boolean lit) {
		return patch(beryls, "\n" + swayDeclarations, "vec4 position = vec4(" + swayed + ", 1.0);",
				normalLocation, swayLocation, lit);
	}

	private static String declarations(String sway, int firstFreeBinding) {
		// Globals, sway and interaction take three consecutive bindings starting at
		// firstFreeBinding.
		return UNIFORMS.formatted(REGION_BINDING, firstFreeBinding,
				firstFreeBinding + 1, firstFreeBinding + 2)
				+ sway.replace("\r\n", "\n");
	}

	/**
	 * Rewrites the shader's inputs, light, material and position.
	 * Returns null if a required pattern is missing or matches more than once.
	 */
	private static String patch(String shader, String declarations, String position,
			int normalLocation, int swayLocation, boolean replaceMaterialFetch) {
		String inputs = INPUTS.formatted(swayLocation, swayLocation + 1);
		String normal = normalLocation < 0 ? NO_NORMAL : "layout(location = " + normalLocation + ") in vec3 Normal;\n";
		// mc2_UV2.x carries the material above the low 8 light bits. For example, 0x0D05 gives
		// material 13 and light 5.
		String material = "getMaterial("
				+ (normalLocation < 0 ? FOLIAGE_MATERIAL : "mc2_UV2.x >> " + LIGHT_BITS) + ")";

		// The patterns match on bare \n, so CRLF input would otherwise miss them.
		String out = shader.replace("\r\n", "\n");
		// A third element marks a change whose pattern may be absent.
		for (String[] change : new String[][]{
				{"(?m)^#define COMPRESSED_VERTEX[ \\t]*\\n", ""},
				{"(?s)(?://)?layout\\s*\\(binding = 2\\) uniform UBO2 \\{.*?\\};\\n", "", "optional"},
				{"(?s)layout\\s*\\(push_constant\\) uniform pushConstant \\{.*?\\};\\n", ""},
				{"(?s)vec3 getVertexPosition\\(\\) \\{.*?\\n\\}\\n", ""},
				{"(?m)^layout\\s*\\(location = 5\\) in int BlockId;\\n", Matcher.quoteReplacement(inputs)},
				{"(?m)^layout\\s*\\(location = 4\\) in vec3 Normal;\\n", Matcher.quoteReplacement(normal)},
				{"(?m)^layout\\s*\\(location = 3\\) in ivec2 UV2;\\n", "layout(location = 3) in ivec2 mc2_UV2;\n"},
				replaceMaterialFetch ? new String[]{"getMaterial\\(BlockId\\)", Matcher.quoteReplacement(material)} : null,
				{"(?m)^\\s*const vec4 Color = unpackUnorm4x8\\(PackedColor\\);\\n", ""},
				{"(?m)^\\s*const uint uv = Position\\.a;\\n", ""},
				{"(?m)^\\s*const ivec2 UV2 = ivec2\\(bitfieldExtract\\(uv, 0, 8\\), bitfieldExtract\\(uv, 8, 8\\)\\);\\n",
						"    const ivec2 UV2 = mc2_UV2 & " + LIGHT_MASK + ";\n"},
				{"texCoord0 = UV0 \\* UV_INV;", "texCoord0 = UV0;"},
				{"vec4 position = vec4\\(getVertexPosition\\(\\), 1\\.0\\);", Matcher.quoteReplacement(position)},
				{"(?m)^void main\\(\\) \\{", Matcher.quoteReplacement(declarations + "\nvoid main() {")},
		}) {
			if (change == null) continue;
			// Every pattern must match exactly once, so an unexpected shader layout yields null
			// instead of a half-patched shader.
			Matcher match = Pattern.compile(change[0]).matcher(out);
			int count = 0;
			while (match.find()) count++;
			// A change marked optional may be absent, but it still may not repeat.
			if (count == 0 && change.length > 2) continue;
			if (count != 1) return null;
			// Replacements are quoted because replaceFirst treats $ and backslash specially. The
			// main() insertion runs last, so no pattern ever scans the inserted sway source.
			out = match.replaceFirst(change[1]);
		}
		return out;
	}
}
