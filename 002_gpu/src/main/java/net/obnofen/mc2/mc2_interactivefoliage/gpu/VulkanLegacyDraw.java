/*
 * Draws GPU foliage through VulkanMod by calling its renderer and LWJGL's Vulkan bindings entirely
 * through reflection. The expected order is ready once, then per pass begin, cutout, region
 * followed by run for each region, and finally end. Per-frame values live in the static VECTORS
 * buffer and static floats, which VulkanMod reads through views and suppliers registered once, so
 * later writes show up at the next uniform upload without registering anything again. Names
 * resolves every outside member in its static initializer, and any failure along the way sets a
 * one-way failed flag, logged once, after which region and run do nothing.
 */
package net.obnofen.mc2.mc2_interactivefoliage.gpu;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.LongBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.function.Supplier;

import net.obnofen.mc2.mc2_interactivefoliage.ModTemplate;

import org.joml.Matrix4f;
import org.lwjgl.system.MemoryUtil;

/**
 * GPU foliage drawn through VulkanMod, reached entirely by reflection.
 *
 * <h3>How a draw is issued</h3>
 * <ol>
 *   <li>{@code bindGraphicsPipeline(pipeline)} on VulkanMod's {@code Renderer};</li>
 *   <li>{@code VTextureSelector.bindShaderTextures} + {@code uploadAndBindUBOs}, which read the
 *       uniforms registered in {@link Names#registerSuppliers};</li>
 *   <li>{@code vkCmdBindVertexBuffers}, the shared {@code AutoIndexBuffer} quad index buffer, and
 *       {@code vkCmdDrawIndexed}.</li>
 * </ol>
 *
 * <h3>The Beryl overlay</h3>
 * {@link #begin} asks {@link BerylBridge} for its pipelines; when it offers one it is drawn with
 * instead of the embedded pipeline (see {@link #berylPipeline}).
 *
 * <p>Any failure is logged once and disables this path for good.
 */
final class VulkanLegacyDraw {

    /** The per-frame vectors the registered uniform views read. */
    private static final ByteBuffer VECTORS = ByteBuffer.allocateDirect(80).order(ByteOrder.nativeOrder());
    /** Byte offsets of {@code mc2_RegionOffset} / {@code mc2_CameraBlock} / {@code mc2_CameraOffset} / {@code mc2_SwayEdge} / {@code mc2_Weather} in {@link #VECTORS}. */
    private static final int REGION_OFFSET = 0;
    private static final int CAMERA_BLOCK = 16;
    private static final int CAMERA_OFFSET = 32;
    private static final int SWAY_EDGE = 48;
    private static final int WEATHER = 64;

    /**
     * Vulkan shader stage bits, passed as the stage of each uniform block built here.
     */
    private static final int VERTEX_STAGE = 0x1;
    private static final int FRAGMENT_STAGE = 0x10;
    /**
     * OpenGL's triangle-list mode value, which setPrimitiveTopologyGL takes.
     */
    private static final int TRIANGLES = 4;
    /**
     * The low 20 bits of a block coordinate, so the value fits exactly in a float's 24-bit
     * mantissa; for example -1 becomes 1048575.
     */
    private static final int BLOCK_BITS = (1 << 20) - 1;

    /**
     * Scalar uniforms read lazily by the suppliers registered in Names.registerSuppliers, so a new
     * value takes effect at the next uniform upload.
     */
    private static float swayIntensity;
    private static float calmSway;
    private static float gameTime;
    private static float alphaCutout;
    /**
     * The cell data buffer whose slices are registered as uniforms; the suppliers keep whatever
     * buffer was passed to the first ready call.
     */
    private static ByteBuffer cells;

    /**
     * The embedded pipeline; non-null only after ready built it, and it serves as the marker that
     * setup has run.
     */
    private static Object pipeline;
    /** The pipeline the current pass draws with. */
    private static Object drawn;
    /**
     * Vertex format and attribute locations kept from ready and handed to BerylBridge on every
     * begin.
     */
    private static Object format;
    private static int normalAt;
    private static int swayAt;
    /**
     * One-way flag; once set, it is never cleared.
     */
    private static boolean failed;

    /**
     * Off-heap one-element arrays reused for every vertex bind, so no per-region allocation is
     * needed.
     */
    private static final LongBuffer BUFFER = MemoryUtil.memAllocLong(1);
    private static final LongBuffer OFFSET = MemoryUtil.memAllocLong(1);

    private VulkanLegacyDraw() {}

    /**
     * Registers the uniform suppliers and builds the embedded pipeline once; returns false once
     * anything has failed.
     */
    static boolean ready(final Object vertexFormat, final int normalLocation, final int swayLocation,
            final ByteBuffer cellData) {
        if (failed) return false;
        // Once the pipeline exists, later arguments are ignored; the first call's format,
        // locations and cell buffer stay in use.
        if (pipeline != null) return true;
        try {
            // Must be stored before registerSuppliers, which captures this buffer for the cell
            // uniforms.
            cells = cellData;
            format = vertexFormat;
            normalAt = normalLocation;
            swayAt = swayLocation;
            Names.registerSuppliers();
            pipeline = Names.build(vertexFormat, swayLocation);
            return true;
        } catch (Throwable throwable) {
            failed = true;
            ModTemplate.LOGGER.warn("The GPU foliage renderer can't draw through VulkanMod; foliage is left to its chunk meshes", throwable);
            return false;
        }
    }

    static boolean built() {
        return pipeline != null && !failed;
    }

    static boolean failed() {
        return failed;
    }

    /**
     * Stores the per-frame uniforms and picks the pipeline to draw with.
     *
     * @param modelView the camera rotation; {@code null} declares the shadow pass
     */
    static boolean begin(final Matrix4f modelView, final Matrix4f projection,
            final int blockX, final int blockY, final int blockZ,
            final float offsetX, final float offsetY, final float offsetZ,
            final float time, final float intensity, final float calm,
            final float edgeX, final float edgeY, final float edgeZ, final float edgeW,
            final float weatherX, final float weatherY, final float weatherZ, final float weatherW) {
        // The region offset slot is not written here; region fills it per region, just before the
        // uniform upload.
        put(CAMERA_BLOCK, blockX & BLOCK_BITS, blockY & BLOCK_BITS, blockZ & BLOCK_BITS, 0f);
        put(CAMERA_OFFSET, offsetX, offsetY, offsetZ, 0f);
        put(SWAY_EDGE, edgeX, edgeY, edgeZ, edgeW);
        put(WEATHER, weatherX, weatherY, weatherZ, weatherW);
        swayIntensity = intensity;
        calmSway = calm;
        gameTime = time;

        // The shadow pass applies no matrices and sets no topology; it draws only when Beryl
        // supplies a shadow pipeline, and otherwise returns false.
        if (modelView == null) {
            drawn = BerylBridge.legacyShadow(format, normalAt, swayAt);
            return drawn != null;
        }

        // Beryl's lit pipeline replaces the embedded one when it offers one.
        final Object beryls = BerylBridge.legacyLit(format, normalAt, swayAt);
        // Without a Beryl pipeline the embedded one is used, which is null if ready never
        // succeeded.
        drawn = beryls != null ? beryls : pipeline;

        try {
            matrices(modelView, projection);
            // Quads are drawn as indexed triangles.
            Names.SET_TOPOLOGY.invoke(null, TRIANGLES);
        } catch (Throwable throwable) {
            // Also reached when Names failed to initialise, since the resulting Error is a
            // Throwable.
            fail(throwable);
        }
        return !failed;
    }

    /** The alpha below which the fragment shader discards. */
    static void cutout(final float below) {
        alphaCutout = below;
    }

    /** Binds the pipeline, uniforms, vertex buffer and quad index buffer for one region. */
    static void region(final Object vertexBuffer, final float originX, final float originY,
            final float originZ, final int longestRunVertices) {
        if (failed) return;
        // Written before uploadAndBindUBOs, because the registered view shares VECTORS' memory and
        // is read at upload time.
        put(REGION_OFFSET, originX, originY, originZ, 0f);
        try {
            final Object renderer = Names.RENDERER.invoke(null);
            // Uses whichever pipeline begin chose, so begin must run first in each pass.
            Names.BIND_PIPELINE.invoke(renderer, drawn);
            Names.BIND_TEXTURES.invoke(null, drawn);
            Names.BIND_UNIFORMS.invoke(renderer, drawn);

            final Object buffer = Names.vulkanBuffer(vertexBuffer);
            final Object commands = Names.COMMANDS.invoke(null);
            // Absolute puts leave each buffer's position at 0, so exactly one element remains and
            // LWJGL binds a single vertex buffer at binding 0.
            BUFFER.put(0, (long) Names.BUFFER_ID.invoke(buffer));
            OFFSET.put(0, (long) Names.BUFFER_OFFSET.invoke(buffer));
            Names.BIND_VERTICES.invoke(null, commands, 0, BUFFER, OFFSET);

            // The shared quad index buffer. Its index type decides the bind type, so read it rather
            // than assume.
            final Object drawer = Names.DRAWER.invoke(null);
            final Object quads = Names.QUAD_INDICES.invoke(drawer);
            // The index buffer is fetched only after the capacity check for the longest run, so
            // the bind uses the buffer as it stands after that check.
            Names.CHECK_CAPACITY.invoke(quads, longestRunVertices);
            final Object indices = Names.INDEX_BUFFER.invoke(quads);
            final int indexType = Names.INDEX_TYPE_VALUE.getInt(Names.INDEX_TYPE.get(indices));
            Names.BIND_INDICES.invoke(drawer, commands, indices, indexType);
        } catch (Throwable throwable) {
            fail(throwable);
        }
    }

    /** Draws {@code count} indices with {@code first} as the vertex offset. */
    static void run(final int first, final int count) {
        if (failed) return;
        try {
            // Arguments are index count, one instance, first index 0, vertex offset first, and
            // first instance 0; for example run(400, 60) reads indices 0 to 59 of the shared
            // buffer and adds 400 to each.
            Names.DRAW_INDEXED.invoke(null, Names.COMMANDS.invoke(null), count, 1, 0, first, 0);
        } catch (Throwable throwable) {
            fail(throwable);
        }
    }

    /** Applies the given matrices again after the foliage draws. */
    static void end(final Matrix4f modelView, final Matrix4f projection) {
        try {
            // Runs even after a failure, so the caller's matrices are still handed to VulkanMod.
            matrices(modelView, projection);
        } catch (Throwable throwable) {
            fail(throwable);
        }
    }

    /** Builds the foliage pipeline for Beryl's lit pass, adding the sway and cell blocks to Beryl's. */
    static Object berylPipeline(final Object vertexFormat, final Object[] shared, final int cellBinding,
            final Object[][] samplers, final String vertex, final String fragment)
            throws ReflectiveOperationException {
        // Beryl's blocks come first, unchanged; for example, with three shared blocks and
        // cellBinding 5, the sway block sits at index 3 with binding 5 and the cell block at index
        // 4 with binding 6.
        final Object[] blocks = new Object[shared.length + 2];
        System.arraycopy(shared, 0, blocks, 0, shared.length);
        blocks[shared.length] = Names.block(cellBinding, VERTEX_STAGE, VulkanFoliageShader.SWAY_FIELDS);
        blocks[shared.length + 1] = Names.block(cellBinding + 1, VERTEX_STAGE, VulkanFoliageShader.cellFields());
        return Names.pipeline(vertexFormat, "mc2_foliage_beryl", blocks, samplers, vertex, fragment);
    }

    /** A {@code UB} of {@code fields} at {@code binding}. */
    static Object block(final int binding, final int stage, final String[][] fields)
            throws ReflectiveOperationException {
        return Names.block(binding, stage, fields);
    }

    /**
     * The sway declarations for Beryl's shader, with the sway block at {@code firstFreeBinding} and
     * the cell block right after it.
     */
    static String swayDeclarations(final int firstFreeBinding) {
        // Uses the same binding pair as berylPipeline, so both calls must get the same number for
        // the GLSL to match the pipeline's blocks.
        return VulkanFoliageShader.swayDeclarations(Names.readSway(), "MC2FoliageSway",
                VulkanFoliageShader.SWAY_FIELDS, firstFreeBinding, firstFreeBinding + 1);
    }

    private static void matrices(final Matrix4f modelView, final Matrix4f projection)
            throws ReflectiveOperationException {
        Names.APPLY_MODEL_VIEW.invoke(null, modelView);
        Names.APPLY_PROJECTION.invoke(null, projection);
        // Model-view, then projection, then the combined matrix, all from the same two arguments.
        Names.APPLY_MVP.invoke(null, modelView, projection);
    }

    private static void put(final int offset, final float x, final float y, final float z, final float w) {
        // Each slot is one vec4 of four floats in 16 bytes, written in native order to match the
        // registered views.
        VECTORS.putFloat(offset, x).putFloat(offset + 4, y).putFloat(offset + 8, z).putFloat(offset + 12, w);
    }

    private static void fail(final Throwable throwable) {
        // Guards the log so that repeated failures in later frames warn only once.
        if (!failed) {
            failed = true;
            ModTemplate.LOGGER.warn("The GPU foliage renderer can't draw through VulkanMod; foliage is left to its chunk meshes", throwable);
        }
    }

    /** VulkanMod and LWJGL members, looked up once by reflection when first used. */
    private static final class Names {
        private static final String VULKAN = "net.vulkanmod.vulkan.";

        static final Method RENDERER;
        static final Method DRAWER;
        static final Method COMMANDS;
        static final Method BIND_PIPELINE;
        static final Method BIND_UNIFORMS;
        static final Method BIND_TEXTURES;

        static final Method APPLY_MVP;
        static final Method APPLY_MODEL_VIEW;
        static final Method APPLY_PROJECTION;
        static final Method SET_TOPOLOGY;

        static final Method QUAD_INDICES;
        static final Method CHECK_CAPACITY;
        static final Method INDEX_BUFFER;
        /** The index buffer's {@code indexType}; its {@code value} field holds the int the bind takes. */
        static final Field INDEX_TYPE;
        static final Field INDEX_TYPE_VALUE;
        static final Method BIND_INDICES;

        static final Method BUFFER_ID;
        static final Method BUFFER_OFFSET;
        static final Method BIND_VERTICES;
        static final Method DRAW_INDEXED;

        static final Class<?> VBO;
        static final Class<?> VERTEX_BUFFER;
        private static Field vboOfVertexBuffer;
        private static Field bufferOfVbo;

        static {
            // Any missing class or member makes the initializer throw, so the first use of Names
            // surfaces as an Error caught by the callers' Throwable handlers.
            try {
                final Class<?> renderer = Class.forName(VULKAN + "Renderer");
                final Class<?> drawer = Class.forName(VULKAN + "Drawer");
                final Class<?> graphics = Class.forName(VULKAN + "shader.GraphicsPipeline");
                final Class<?> anyPipeline = Class.forName(VULKAN + "shader.Pipeline");
                final Class<?> system = Class.forName(VULKAN + "VRenderSystem");
                final Class<?> buffer = Class.forName(VULKAN + "memory.buffer.Buffer");
                final Class<?> indexBuffer = Class.forName(VULKAN + "memory.buffer.IndexBuffer");
                final Class<?> quads = Class.forName(VULKAN + "memory.buffer.index.AutoIndexBuffer");
                final Class<?> commands = Class.forName("org.lwjgl.vulkan.VkCommandBuffer");
                final Class<?> vulkan = Class.forName("org.lwjgl.vulkan.VK10");

                RENDERER = renderer.getMethod("getInstance");
                DRAWER = renderer.getMethod("getDrawer");
                COMMANDS = renderer.getMethod("getCommandBuffer");
                BIND_PIPELINE = renderer.getMethod("bindGraphicsPipeline", graphics);
                BIND_UNIFORMS = renderer.getMethod("uploadAndBindUBOs", anyPipeline);
                BIND_TEXTURES = Class.forName(VULKAN + "texture.VTextureSelector")
                        .getMethod("bindShaderTextures", anyPipeline);

                APPLY_MVP = system.getMethod("applyMVP", Matrix4f.class, Matrix4f.class);
                APPLY_MODEL_VIEW = system.getMethod("applyModelViewMatrix", Matrix4f.class);
                APPLY_PROJECTION = system.getMethod("applyProjectionMatrix", Matrix4f.class);
                SET_TOPOLOGY = system.getMethod("setPrimitiveTopologyGL", int.class);

                QUAD_INDICES = drawer.getMethod("getQuadsIndexBuffer");
                CHECK_CAPACITY = quads.getMethod("checkCapacity", int.class);
                INDEX_BUFFER = quads.getMethod("getIndexBuffer");
                INDEX_TYPE = indexBuffer.getField("indexType");
                // The indexType's own class holds the int in a declared field named value, which
                // is made accessible in case it is not public.
                INDEX_TYPE_VALUE = INDEX_TYPE.getType().getDeclaredField("value");
                INDEX_TYPE_VALUE.setAccessible(true);
                BIND_INDICES = drawer.getMethod("bindIndexBuffer", commands, buffer, int.class);

                BUFFER_ID = buffer.getMethod("getId");
                BUFFER_OFFSET = buffer.getMethod("getOffset");
                BIND_VERTICES = vulkan.getMethod("vkCmdBindVertexBuffers", commands, int.class,
                        LongBuffer.class, LongBuffer.class);
                DRAW_INDEXED = vulkan.getMethod("vkCmdDrawIndexed", commands, int.class, int.class, int.class,
                        int.class, int.class);

                VBO = Class.forName("net.vulkanmod.render.VBO");
                VERTEX_BUFFER = Class.forName(VULKAN + "memory.buffer.VertexBuffer");
            } catch (final ReflectiveOperationException e) {
                throw new ExceptionInInitializerError(e);
            }
        }

        /** VulkanMod's vertex buffer behind a vanilla vertex buffer, reached through its {@code VBO}. */
        static Object vulkanBuffer(final Object vertexBuffer) throws ReflectiveOperationException {
            // Both fields are found by type on the first call and cached; later vertex buffers are
            // assumed to be of the same class as the first.
            if (vboOfVertexBuffer == null) {
                vboOfVertexBuffer = fieldOf(vertexBuffer.getClass(), VBO);
                bufferOfVbo = fieldOf(VBO, VERTEX_BUFFER);
            }
            return bufferOfVbo.get(vboOfVertexBuffer.get(vertexBuffer));
        }

        /** The first declared field of {@code owner} holding a {@code type}, found by type rather than name. */
        private static Field fieldOf(final Class<?> owner, final Class<?> type) throws NoSuchFieldException {
            // Only fields declared directly on owner are searched, with an exact type match, so a
            // field declared as a subclass or supertype is skipped.
            for (final Field field : owner.getDeclaredFields()) {
                if (field.getType() == type) {
                    field.setAccessible(true);
                    return field;
                }
            }
            throw new NoSuchFieldException(type.getName() + " in " + owner.getName());
        }

        /**
         * Registers the foliage shaders' uniforms in VulkanMod's uniform maps: fixed views into
         * {@link #VECTORS} and the cell data, and suppliers for the scalars.
         */
        static void registerSuppliers() throws ReflectiveOperationException {
            final Class<?> uniforms = Class.forName(VULKAN + "shader.Uniforms");
            final Method mapped = Class.forName(VULKAN + "util.MappedBuffer").getMethod("createFromBuffer", ByteBuffer.class);
            // Raw maps, since their value types are unknown here; VulkanMod reads each entry by
            // uniform name when it uploads a block.
            final Map vectors = (Map) uniforms.getField("vec4f_uniformMap").get(null);
            final Map matrices = (Map) uniforms.getField("mat4f_uniformMap").get(null);
            final Map floats = (Map) uniforms.getField("vec1f_uniformMap").get(null);
            final Map integers = (Map) uniforms.getField("vec1i_uniformMap").get(null);

            vectors.put("mc2_RegionOffset", fixed(mapped, VECTORS, REGION_OFFSET, 16));
            vectors.put("mc2_CameraBlock", fixed(mapped, VECTORS, CAMERA_BLOCK, 16));
            vectors.put("mc2_CameraOffset", fixed(mapped, VECTORS, CAMERA_OFFSET, 16));
            vectors.put("mc2_SwayEdge", fixed(mapped, VECTORS, SWAY_EDGE, 16));
            vectors.put("mc2_Weather", fixed(mapped, VECTORS, WEATHER, 16));

            // Suppliers read the static fields at upload time, so values set by begin and cutout
            // are picked up without re-registering.
            floats.put("mc2_GameTime", (Supplier<Float>) () -> gameTime);
            floats.put("mc2_SwayIntensity", (Supplier<Float>) () -> swayIntensity);
            floats.put("mc2_CalmSway", (Supplier<Float>) () -> calmSway);
            floats.put("mc2_AlphaCutout", (Supplier<Float>) () -> alphaCutout);

            // A local copy, because the lambda needs an effectively final reference; the count is
            // read from the buffer's first int on every upload.
            final ByteBuffer data = cells;
            integers.put("mc2_CellCount", (Supplier<Integer>) () -> data.getInt(0));
            vectors.put("mc2_CellBoundsMin", fixed(mapped, data, 16, 16));
            vectors.put("mc2_CellBoundsMax", fixed(mapped, data, 32, 16));
            // 32 position matrices after a 48-byte header, then 32 force matrices, 64 bytes each.
            final int positions = 48;
            // 32 matrices of 64 bytes take 2048 bytes, so force matrices start at 2096; for
            // example matrix 1 has its position at byte 112 and its force at byte 2160.
            final int forces = positions + 2048;
            for (int i = 0; i < VulkanFoliageShader.CELL_MATRICES; i++) {
                matrices.put("mc2_CellPosition" + i, fixed(mapped, data, positions + i * 64, 64));
                matrices.put("mc2_CellForce" + i, fixed(mapped, data, forces + i * 64, 64));
            }
        }

        private static Supplier<Object> fixed(final Method mapped, final ByteBuffer data, final int offset, final int bytes)
                throws ReflectiveOperationException {
            // The view over this fixed slice is created once rather than per bind; the slice's byte
            // order is set explicitly to the native one the data is written in.
            final Object view = mapped.invoke(null,
                    data.slice(offset, bytes).order(ByteOrder.nativeOrder()));
            // The returned supplier always yields this one view, which shares the slice's memory,
            // so later writes to the underlying buffer are visible without creating a new view.
            return () -> view;
        }

        /** Builds the embedded foliage pipeline. */
        static Object build(final Object vertexFormat, final int sway) throws ReflectiveOperationException {
            // Three blocks in this order: vertex uniforms, cell data (both vertex stage), then
            // fragment uniforms.
            final Object[] blocks = {
                    block(VulkanFoliageShader.VERTEX_BINDING, VERTEX_STAGE, VulkanFoliageShader.VERTEX_FIELDS),
                    block(VulkanFoliageShader.CELLS_BINDING, VERTEX_STAGE, VulkanFoliageShader.cellFields()),
                    block(VulkanFoliageShader.FRAGMENT_BINDING, FRAGMENT_STAGE, VulkanFoliageShader.FRAGMENT_FIELDS)
            };
            // Samplers take the bindings after the uniform blocks.
            final Object[][] samplers = {{VulkanFoliageShader.TEXTURE_BINDING, "Sampler0", 0},
                    {VulkanFoliageShader.LIGHTMAP_BINDING, "Sampler2", 2}};
            return pipeline(vertexFormat, "mc2_foliage", blocks, samplers,
                    VulkanFoliageShader.vertex(readSway(), sway), VulkanFoliageShader.fragment());
        }

        static Object pipeline(final Object vertexFormat, final String name, final Object[] blocks,
                final Object[][] samplers, final String vertex, final String fragment)
                throws ReflectiveOperationException {
            final String shader = VULKAN + "shader.";
            // Builds a PipelineConfig holding every uniform block and a sampler2D descriptor for
            // each sampler row of binding, name and index, then turns it into a Pipeline.Builder.
            Object config = Class.forName(shader + "PipelineConfig").getMethod("builder").invoke(null);
            final Method addBlock = config.getClass().getMethod("addUB", Class.forName(shader + "PipelineConfig$UB"));
            for (final Object block : blocks) addBlock.invoke(config, block);
            final Method addImage = config.getClass().getMethod("addImageDescriptor",
                    int.class, String.class, String.class, int.class);
            for (final Object[] sampler : samplers) {
                addImage.invoke(config, sampler[0], "sampler2D", sampler[1], sampler[2]);
            }
            config = config.getClass().getMethod("build").invoke(config);

            final Class<?> builderClass = Class.forName(shader + "Pipeline$Builder");
            Object builder = null;
            // Picks the two-argument constructor whose second parameter is a String; with no
            // break, the last match found wins.
            for (final Constructor<?> ctor : builderClass.getConstructors()) {
                final Class<?>[] params = ctor.getParameterTypes();
                if (params.length == 2 && params[1] == String.class) builder = ctor.newInstance(vertexFormat, name);
            }
            if (builder == null) throw new NoSuchMethodException("Pipeline.Builder(VertexFormat, String)");
            builderClass.getMethod("applyConfig", config.getClass()).invoke(builder, config);

            final Class<?> shaderKind = Class.forName(shader + "SPIRVUtils$ShaderKind");
            final Method source = builderClass.getMethod("setShaderSrc", shaderKind, String.class);
            // Fails with IllegalArgumentException through enumValue if VulkanMod lacks either
            // constant name.
            source.invoke(builder, enumValue(shaderKind, "VERTEX_SHADER"), vertex);
            source.invoke(builder, enumValue(shaderKind, "FRAGMENT_SHADER"), fragment);
            return builderClass.getMethod("createGraphicsPipeline").invoke(builder);
        }

        static Object block(final int binding, final int stage, final String[][] fields)
                throws ReflectiveOperationException {
            final Class<?> ubClass = Class.forName(VULKAN + "shader.PipelineConfig$UB");
            // The builder gets the binding and stage bits, and each field row supplies its two
            // strings to addUniform in the order they are stored.
            Object builder = ubClass.getMethod("builder", int.class, int.class).invoke(null, binding, stage);
            final Method addUniform = builder.getClass().getMethod("addUniform", String.class, String.class);
            for (final String[] field : fields) addUniform.invoke(builder, field[0], field[1]);
            return builder.getClass().getMethod("build").invoke(builder);
        }

        /**
         * Resolves the constant by name, because the enum type is only known at run time.
         */
        private static Object enumValue(final Class<?> enumClass, final String constant) {
            @SuppressWarnings({"rawtypes", "unchecked"})
            final Object value = Enum.valueOf((Class<Enum>) enumClass, constant);
            return value;
        }

        static String readSway() {
            final String path = "/assets/mc2_interactivefoliage/shaders/include/sway.glsl";
            // Read from the classpath on every call, used for both the embedded vertex shader and
            // Beryl's declarations; a missing resource or a read error becomes an
            // IllegalStateException.
            try (InputStream in = VulkanLegacyDraw.class.getResourceAsStream(path)) {
                if (in == null) throw new IllegalStateException("Missing " + path);
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            } catch (final IOException e) {
                throw new IllegalStateException("Could not read " + path, e);
            }
        }
    }
}
