/*
 * Generates GLSL 450 vertex and fragment sources for the foliage pass as plain strings. vertex
 * declares the vertex inputs and the lightmap sampler. It then calls swayDeclarations, which emits
 * a uniform block of matrix and sway values, a FoliageInteraction block of cell data, switch-based
 * cell accessors and the sway source. Its main moves each vertex with mc2_sway and writes colour,
 * texture coordinate and fog distance. fragment reads those three values at the same locations,
 * discards below the alpha cutout and applies linear fog. The binding constants fix which slot
 * each block and sampler uses.
 */
package net.obnofen.mc2.mc2_interactivefoliage.gpu;

/**
 * The foliage shaders in VulkanMod's GLSL. Fog and the lightmap come from its own includes;
 * the sway source is passed in.
 */
final class VulkanFoliageShader {
    /** Matrices of each kind in the cell block, four cells to a matrix. */
    static final int CELL_MATRICES = 32;

    /** The sway uniforms; the field order is the offset order. */
    static final String[][] SWAY_FIELDS = {
        {"vec4", "mc2_RegionOffset"},
        {"vec4", "mc2_CameraBlock"},
        {"vec4", "mc2_CameraOffset"},
        {"vec4", "mc2_SwayEdge"},
        {"vec4", "mc2_Weather"},
        {"float", "mc2_GameTime"},
        {"float", "mc2_SwayIntensity"},
        {"float", "mc2_CalmSway"}};

    /** The projection matrix followed by the sway uniforms. */
    static final String[][] VERTEX_FIELDS = withMatrix();

    /**
     * FogColor, FogStart and FogEnd go straight to linear_fog. mc2_AlphaCutout is compared with
     * the textured, tinted alpha.
     */
    static final String[][] FRAGMENT_FIELDS = {
        {"vec4", "FogColor"},
        {"float", "FogStart"},
        {"float", "FogEnd"},
        {"float", "mc2_AlphaCutout"}};

    /**
     * Each block and sampler has its own slot, 0 to 4. Vertex block, cells block, fragment block,
     * Sampler0 and Sampler2 (the lightmap) are numbered in that order.
     */
    static final int VERTEX_BINDING = 0;
    static final int CELLS_BINDING = 1;
    static final int FRAGMENT_BINDING = 2;
    static final int TEXTURE_BINDING = 3;
    static final int LIGHTMAP_BINDING = 4;
    /**
     * The first argument is the world-space position, the vertex position plus the region offset.
     * The region offset, the camera block as integers, the camera offset, the time and the
     * per-vertex cell attributes are passed separately.
     */
    static final String SWAYED =
        "mc2_sway(Position + mc2_RegionOffset.xyz, mc2_RegionOffset.xyz,"
        + " ivec3(mc2_CameraBlock.xyz), mc2_CameraOffset.xyz,"
        + " mc2_GameTime, SwayCell, SwayWeights)";

    /**
     * The result has SWAY_FIELDS.length + 1 = 9 entries with MVP at index 0. Because block writes
     * fields in array order, the matrix comes first in the vertex block.
     */
    private static String[][] withMatrix() {
        String[][] fields = new String[SWAY_FIELDS.length + 1][];
        fields[0] = new String[] {"mat4", "MVP"};
        System.arraycopy(SWAY_FIELDS, 0, fields, 1, SWAY_FIELDS.length);
        return fields;
    }

    /** The cell count, the cell bounds and every cell matrix. */
    static String[][] cellFields() {
        // 3 + 2 × 32 = 67 entries: three header fields, then position matrices at 3..34, then
        // force matrices at 35..66.
        String[][] fields = new String[3 + 2 * CELL_MATRICES][];
        fields[0] = new String[] {"int", "mc2_CellCount"};
        fields[1] = new String[] {"vec4", "mc2_CellBoundsMin"};
        fields[2] = new String[] {"vec4", "mc2_CellBoundsMax"};
        for (int i = 0; i < CELL_MATRICES; ++i) {
            fields[3 + i] = new String[] {"mat4", "mc2_CellPosition" + i};
            fields[3 + CELL_MATRICES + i] = new String[] {"mat4", "mc2_CellForce" + i};
        }
        return fields;
    }

    private VulkanFoliageShader() {}

    /** Declarations the sway functions read, followed by the sway source. */
    static String swayDeclarations(String sway, String blockName, String[][] fields,
        int blockBinding, int cellsBinding) {
        StringBuilder source = new StringBuilder();
        block(source, blockBinding, blockName, fields);
        block(source, cellsBinding, "FoliageInteraction", cellFields());
        // 128 equals CELL_MATRICES × 4, since each matrix holds four cells, one per column.
        source.append("#define MC2_MAX_CELLS ").append(128).append('\n');
        // The cells are read through a switch rather than by indexing a uniform array.
        source.append("#define MC2_NO_UNIFORM_ARRAYS\n\n");
        cells(source, "mc2_cellPosition", "mc2_CellPosition");
        cells(source, "mc2_cellForce", "mc2_CellForce");
        // The sway source goes last so it can use the block members and accessors emitted above
        // it.
        source.append(sway.replace("\r\n", "\n")).append('\n');
        return source.toString();
    }

    /** The vertex stage, with the colour and distance the fragment stage reads through locations. */
    static String vertex(String sway, int swayLocation) {
        StringBuilder source = new StringBuilder();
        source.append("#version 450\n\n#include \"light.glsl\"\n#include \"fog.glsl\"\n\n");
        // Sampler2 is the lightmap that sample_lightmap reads in main.
        source.append("layout(binding = ").append(LIGHTMAP_BINDING)
            .append(") uniform sampler2D Sampler2;\n\n");
        // Vertex inputs, with the sway attributes at the given location.
        source.append("layout(location = 0) in vec3 Position;\n")
            .append("layout(location = 1) in vec4 Color;\n")
            .append("layout(location = 2) in vec2 UV0;\n")
            .append("layout(location = 3) in ivec2 UV2;\n")
            .append("layout(location = ").append(swayLocation).append(") in float SwayCell;\n")
            .append("layout(location = ").append(swayLocation + 1).append(") in float SwayWeights;\n\n");
        // In the vertex stage the block is named MC2Foliage and holds VERTEX_FIELDS.
        source.append(swayDeclarations(sway, "MC2Foliage", VERTEX_FIELDS,
            VERTEX_BINDING, CELLS_BINDING));
        // Output locations 0 to 2 must match the fragment stage's inputs in fragment.
        source.append("\nlayout(location = 0) out vec4 vertexColor;\n")
            .append("layout(location = 1) out vec2 texCoord0;\n")
            .append("layout(location = 2) out float vertexDistance;\n\n")
            .append("void main() {\n")
            .append("    vec3 pos = ").append(SWAYED).append(";\n")
            .append("    gl_Position = MVP * vec4(pos, 1.0);\n\n")
            .append("    vertexDistance = fog_distance(pos, 0);\n")
            .append("    // The light is the low eight bits of each number: under Beryl a block's")
            .append(" id is written above it.\n")
            .append("    vertexColor = Color * sample_lightmap(Sampler2, UV2 & 255);\n")
            .append("    texCoord0 = UV0;\n}\n");
        return source.toString();
    }

    static String fragment() {
        StringBuilder source = new StringBuilder();
        source.append("#version 450\n\n#include \"fog.glsl\"\n\n");
        source.append("layout(binding = ").append(TEXTURE_BINDING)
            .append(") uniform sampler2D Sampler0;\n\n");
        // The fog block is bound at slot 2, apart from the vertex stage's blocks.
        block(source, FRAGMENT_BINDING, "MC2FoliageFog", FRAGMENT_FIELDS);
        source.append("layout(location = 0) in vec4 vertexColor;\n")
            .append("layout(location = 1) in vec2 texCoord0;\n")
            .append("layout(location = 2) in float vertexDistance;\n\n")
            .append("layout(location = 0) out vec4 fragColor;\n\n")
            .append("void main() {\n")
            .append("    vec4 color = texture(Sampler0, texCoord0) * vertexColor;\n")
            .append("    if (color.a < mc2_AlphaCutout) {\n")
            .append("        discard;\n    }\n")
            .append("    fragColor = linear_fog(color, vertexDistance, FogStart, FogEnd, FogColor);\n")
            .append("}\n");
        return source.toString();
    }

    /**
     * Writes "layout(binding = N) uniform Name { type name; ... };". The members follow the order
     * of the fields array, so that array order also sets the block's member order.
     */
    private static void block(StringBuilder source, int binding, String name, String[][] fields) {
        source.append("layout(binding = ").append(binding).append(") uniform ").append(name)
            .append(" {\n");
        for (String[] field : fields) {
            source.append("    ").append(field[0]).append(' ').append(field[1]).append(";\n");
        }
        source.append("};\n\n");
    }

    /**
     * Emits a function that returns column i & 3 of matrix i >> 2. For example, i = 6 gives case
     * 1, column 2, so it returns field1[2]. An index outside 0..127 matches no case and returns
     * vec4(0.0).
     */
    private static void cells(StringBuilder source, String function, String field) {
        source.append("vec4 ").append(function).append("(int i) {\n")
            .append("    int column = i & 3;\n    switch (i >> 2) {\n");
        for (int i = 0; i < CELL_MATRICES; ++i) {
            source.append("        case ").append(i).append(": return ").append(field).append(i)
                .append("[column];\n");
        }
        source.append("    }\n    return vec4(0.0);\n}\n\n");
    }
}
