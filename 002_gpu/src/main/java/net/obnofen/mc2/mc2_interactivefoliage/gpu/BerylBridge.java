/*
 * Lets the GPU foliage renderer draw under Beryl's shaders on Vulkan Mod, reaching both mods only
 * through reflection and only when both are loaded. There are two routes. legacyLit and
 * legacyShadow return whole pipelines assembled through VulkanLegacyDraw. light() builds Vulkan
 * Mod pipelines from Beryl's shader sources and redirects Beryl's own pipelines to them until
 * unlight() resets them. Both routes share the litFailed and shadowFailed flags, and nothing here
 * clears them, so a form given up by fail() stays off on either route. light() must run before
 * globals(), sway(), interaction() and lightTexture(), and before any build, because it stores the
 * stage's binding, sampler name and the normal and sway locations that the builders and getters
 * read.
 */
package net.obnofen.mc2.mc2_interactivefoliage.gpu;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.obnofen.mc2.mc2_interactivefoliage.ModTemplate;

/**
 * Draws the GPU foliage through Beryl's shader pipelines on Vulkan Mod.
 *
 * <p>Everything from Beryl and Vulkan Mod is found by name, so nothing here touches their classes unless
 * {@link #LOADED} says both mods are present.
 */
final class BerylBridge {
    private BerylBridge() {}

    /**
     * Name of the region uniform block, matching the block addSwayBlocks adds at REGION_BINDING in
     * both the lit and the shadow pipeline.
     */
    static final String REGION = "UBO " + BerylFoliageShader.REGION_BINDING;

    /**
     * Read once when the class loads. Each method that reaches the nested Shared or Names classes
     * first returns its neutral value when this is false, so their reflective lookups never run
     * without both mods.
     */
    private static final boolean LOADED =
            ModTemplate.xplat().isModLoaded("beryl") && ModTemplate.xplat().isModLoaded("vulkanmod");

    /** The light map's sampler name in Beryl's lit and shadow shaders. */
    private static final String LIT_LIGHT_TEXTURE = "LightTexture";
    /**
     * Shadow shaders name the light map Sampler2; light() switches lightTexture between the two
     * names by stage.
     */
    private static final String SHADOW_LIGHT_TEXTURE = "Sampler2";

    /** Each redirected pipeline to the foliage pipeline it was pointed at, by identity. */
    private static final Map<Object, Object> UNDER = new IdentityHashMap<>();
    /** The two foliage pipelines, lit and shadow, rebuilt when Beryl's options change. */
    private static Object litPipeline, shadowPipeline;
    /**
     * The options string that litPipeline and shadowPipeline were built for, one '0' or '1' per
     * Names.OPTIONS entry; any change makes light() discard both.
     */
    private static String builtFor;
    /**
     * The first binding above Beryl's own in each pipeline, one per pipeline because the shadow pass has fewer of
     * Beryl's bindings in it.
     */
    private static int litFreeBinding, shadowFreeBinding;
    /**
     * The free binding of the stage light() last set up, copied from litFreeBinding or
     * shadowFreeBinding. globals(), sway() and interaction() count up from it.
     */
    private static int freeBinding;

    /** The light texture's sampler name in the pipeline currently in use. */
    private static String lightTexture = LIT_LIGHT_TEXTURE;
    /** Where the renderer will bind the normals and the sway weights, which the pipeline has to agree with. */
    private static int normalLocation, swayLocation;
    /** Set once a form fails; it is not tried again. */
    private static boolean litFailed, shadowFailed;

    /**
     * Whether Beryl draws with sRGB colours.
     */
    static boolean straightensColours() {
        // After the lit form has failed, colours are not straightened. Any reflection error,
        // including Shared failing to initialise, also gives false.
        if (!LOADED || litFailed) return false;
        try {
            return (boolean) Shared.SRGB_COLOURS.invoke(null);
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Applies the gamma curve to each colour channel, keeping the top byte.
     *
     * @param packed the packed colour
     * @return the colour with each channel curved
     */
    static int beforeStraightening(int packed) {
        // The top byte is kept as it is, and red, green and blue each go through the CURVED table;
        // for example a channel of 128 becomes 186, while 0 and 255 stay put.
        return packed & ~0xFFFFFF | CURVED[packed >> 16 & 0xFF] << 16 | CURVED[packed >> 8 & 0xFF] << 8
                | CURVED[packed & 0xFF];
    }

    /**
     * Beryl's block id for the state, shifted above the low byte, or 0 when there is none.
     *
     * @param blockState the block state
     * @return the material bits
     */
    static int materialBits(Object blockState) {
        if (!LOADED) return 0;
        try {
            // Shared.blockId searches for the method only once; when no overload accepts this
            // state's class, the result stays 0.
            Method blockId = Shared.blockId(blockState);
            // Negative ids are clamped to 0 before the shift, so the low LIGHT_BITS bits of the
            // result are always zero.
            return blockId == null ? 0
                    : Math.max((int) blockId.invoke(null, blockState), 0) << BerylFoliageShader.LIGHT_BITS;
        } catch (Throwable e) {
            return 0;
        }
    }

    /**
     * Gamma table: index i holds round((i/255)^(1/2.2) * 255), which lifts dark values the most.
     */
    private static final int[] CURVED = new int[256];

    static {
        for (int i = 0; i < CURVED.length; i++) {
            CURVED[i] = (int) Math.round(Math.pow(i / 255.0, 1 / 2.2) * 255.0);
        }
    }

    /** Beryl's lit terrain pipeline with the sway on, or none when they cannot be built together. */
    private static Object legacyPipeline;
    /** The options the pipeline above was built for. */
    private static String legacyBuiltFor;

    /** The shadow pipeline with the sway on, built once. */
    private static Object legacyShadowPipeline;

    /**
     * The lit pipeline for the terrain stage, rebuilt when Beryl's options change, or {@code null} when Beryl is not
     * drawing terrain with its shaders or the pipeline cannot be built.
     */
    static Object legacyLit(Object vertexFormat, int normalAt, int swayAt) {
        // This shares litFailed with light(), so a lit failure on either route stops both.
        if (!LOADED || litFailed) return null;
        try {
            // Only Beryl's terrain stage gets this pipeline. Other stages, or Beryl's shaders
            // being off, return null without marking a failure.
            if (!(boolean) Shared.USING_SHADERS.invoke(null)
                    || !"TERRAIN".equals(String.valueOf(Shared.STAGE.invoke(null)))) {
                return null;
            }
            // One character per Shared.OPTIONS entry; for example "101" means coloured shadows and
            // waving water without the textured sun.
            String options = Shared.options();
            if (!options.equals(legacyBuiltFor)) {
                // The pipeline built for the old options is scheduled for clean-up before the
                // reference to it is replaced.
                if (legacyPipeline != null) {
                    legacyPipeline.getClass().getMethod("scheduleCleanUp").invoke(legacyPipeline);
                }
                legacyPipeline = Shared.buildLegacyLit(vertexFormat, normalAt, swayAt, options);
                // Recorded even when the build returns null; the failure flag set next keeps the
                // build from being tried again.
                legacyBuiltFor = options;
                if (legacyPipeline == null) fail(false, null);
            }
            return legacyPipeline;
        } catch (Throwable e) {
            // A thrown build clears the field, so a later call cannot return a half-built
            // pipeline.
            legacyPipeline = null;
            fail(false, e);
            return null;
        }
    }

    /** The shadow pipeline for the shadow map stage, or {@code null} when it is not that stage or cannot be built. */
    static Object legacyShadow(Object vertexFormat, int normalAt, int swayAt) {
        if (!LOADED || shadowFailed) return null;
        try {
            if (!(boolean) Shared.USING_SHADERS.invoke(null)
                    || !"SHADOW_MAP".equals(String.valueOf(Shared.STAGE.invoke(null)))) {
                return null;
            }
            // Unlike the lit form, this one is built once and is not rebuilt when Beryl's options
            // change.
            if (legacyShadowPipeline == null) {
                legacyShadowPipeline = Shared.buildLegacyShadow(vertexFormat, normalAt, swayAt);
                if (legacyShadowPipeline == null) fail(true, null);
            }
            return legacyShadowPipeline;
        } catch (Throwable e) {
            legacyShadowPipeline = null;
            fail(true, e);
            return null;
        }
    }

    /** Beryl's pipeline state and shader sources for the legacy route, which builds whole pipelines itself. */
    private static final class Shared {
        static final Method USING_SHADERS, STAGE, SRGB_COLOURS;
        static final Method[] OPTIONS;

        /**
         * Same order as OPTIONS, so options character i turns on DEFINES[i].
         */
        private static final String[] DEFINES = {"COLORED_SHADOWS", "TEXTURED_SUN", "WATER_WAVING"};

        private static Method blockId;
        private static boolean blockIdSought;

        static {
            // A missing method fails class initialisation with ExceptionInInitializerError. Later
            // uses of Shared then throw NoClassDefFoundError, and every caller catches Throwable.
            try {
                Class<?> rendering = Class.forName("net.beryl.render.RenderingPipeline");
                USING_SHADERS = rendering.getMethod("isUsingShaderPipeline");
                STAGE = rendering.getMethod("getRenderingStage");
                SRGB_COLOURS = rendering.getMethod("useSrgbColors");
                OPTIONS = new Method[]{rendering.getMethod("coloredShadows"), rendering.getMethod("texturedSun"),
                        rendering.getMethod("wavingWater")};
            } catch (ReflectiveOperationException e) {
                throw new ExceptionInInitializerError(e);
            }
        }

        static String options() throws ReflectiveOperationException {
            StringBuilder options = new StringBuilder();
            for (Method option : OPTIONS) {
                options.append((boolean) option.invoke(null) ? '1' : '0');
            }
            return options.toString();
        }

        static Method blockId(Object blockState) throws ReflectiveOperationException {
            // The flag is set before searching, so the search runs once even if it throws or finds
            // nothing, and blockId then stays null. If several getBlockId overloads accept the
            // state, the last one getMethods lists wins.
            if (!blockIdSought) {
                blockIdSought = true;
                for (Method method : Class.forName("net.beryl.render.ShaderRendererResources").getMethods()) {
                    if (method.getName().equals("getBlockId") && method.getParameterCount() == 1
                            && method.getParameterTypes()[0].isInstance(blockState)) {
                        blockId = method;
                    }
                }
            }
            return blockId;
        }

        /**
         * Beryl's terrain shaders with the sway added to the vertex shader, built with the defines the options turn on.
         */
        static Object buildLegacyLit(Object vertexFormat, int normalAt, int swayAt, String options)
                throws ReflectiveOperationException {
            List<String> defines = new ArrayList<>();
            for (int i = 0; i < DEFINES.length; i++) {
                if (options.charAt(i) == '1') defines.add(DEFINES[i]);
            }
            // The first option is coloured shadows, which adds two shadow textures and moves the
            // free binding up by two.
            boolean coloredShadows = options.charAt(0) == '1';

            Class<?> loader = Class.forName("net.vulkanmod.render.shader.ShaderLoadUtil");
            String shaders = (String) Class.forName("net.beryl.render.util.SUtil").getField("SHADERS_PATH").get(null);
            Object path = loader.getMethod("resolveShaderPath", String.class, String.class).invoke(null, shaders, "terrain");
            Method load = loader.getMethod("loadShader", String.class, String.class, List.class);
            String terrainVertex = (String) load.invoke(null, path, "terrain.vsh", defines);
            String fragment = (String) load.invoke(null, path, "terrain.fsh", defines);
            // A missing shader source returns null, which legacyLit reports as a failure with no
            // cause.
            if (terrainVertex == null || fragment == null) return null;

            // Beryl's bindings here are blocks 0 and 1 and textures from 2 up to 4, or up to 6
            // with coloured shadows, so the first free binding is 5 or 7.
            int free = coloredShadows ? 7 : 5;
            // Beryl's terrain vertex source, the declarations from swayDeclarations(free) and this
            // call expression are combined by legacyVertex; a null result means they could not be
            // combined.
            String vertex = BerylFoliageShader.legacyVertex(
                    terrainVertex, VulkanLegacyDraw.swayDeclarations(free),
                    "mc2_sway(Position + mc2_RegionOffset.xyz, mc2_RegionOffset.xyz, ivec3(mc2_CameraBlock.xyz),"
                            + " mc2_CameraOffset.xyz, mc2_GameTime, SwayCell, SwayWeights)",
                    normalAt, swayAt, true);
            if (vertex == null) return null;

            Class<?> configs = Class.forName("net.beryl.render.shader.BerylPipelineConfigs");
            // Beryl's two common uniform blocks are reused as they are.
            Object[] blocks = {configs.getField("COMMON_UB0").get(null), configs.getField("COMMON_UB1").get(null)};
            Object[][] textures = coloredShadows
                    // {binding, name, texture}
                    ? new Object[][]{{2, "Sampler0", 0}, {3, "LightTexture", 2}, {4, "ShadowMap", 3},
                    {5, "ShadowMap1", 4}, {6, "ShadowColor", 5}}
                    : new Object[][]{{2, "Sampler0", 0}, {3, "LightTexture", 2}, {4, "ShadowMap", 3}};
            return VulkanLegacyDraw.berylPipeline(vertexFormat, blocks, free, textures, vertex, fragment);
        }

        /**
         * Beryl's shadow shaders with the sway added to the vertex shader; they are loaded without defines.
         */
        static Object buildLegacyShadow(Object vertexFormat, int normalAt, int swayAt)
                throws ReflectiveOperationException {
            Class<?> loader = Class.forName("net.vulkanmod.render.shader.ShaderLoadUtil");
            String shaders = (String) Class.forName("net.beryl.render.util.SUtil").getField("SHADERS_PATH").get(null);
            Object path = loader.getMethod("resolveShaderPath", String.class, String.class).invoke(null, shaders, "shadow");
            Method load = loader.getMethod("loadShader", String.class, String.class, List.class);
            // The shadow shaders get a null defines list, so none of Beryl's options reach them.
            String shadowVertex = (String) load.invoke(null, path, "shadow.vsh", null);
            String fragment = (String) load.invoke(null, path, "shadow.fsh", null);
            if (shadowVertex == null || fragment == null) return null;

            // Blocks 0 and 1 plus textures at 2 and 3 leave 4 as the first free binding.
            int free = 4;
            String vertex = BerylFoliageShader.legacyVertex(
                    shadowVertex, VulkanLegacyDraw.swayDeclarations(free),
                    "mc2_sway(Position + mc2_RegionOffset.xyz, mc2_RegionOffset.xyz, ivec3(mc2_CameraBlock.xyz),"
                            + " mc2_CameraOffset.xyz, mc2_GameTime, SwayCell, SwayWeights)",
                    normalAt, swayAt, false);
            if (vertex == null) return null;

            // The shadow blocks are described here rather than taken from Beryl: matrices in the
            // first block, and colour, fog and distortion values in the second.
            Object[] blocks = {
                    VulkanLegacyDraw.block(0, 1, new String[][]{{"mat4", "MVP"}, {"mat4", "ModelViewMat"}, {"mat4", "LightSpaceMat"}}),
                    VulkanLegacyDraw.block(1, 31, new String[][]{{"vec4", "ColorModulator"}, {"vec4", "FogColor"},
                            {"float", "FogStart"}, {"float", "FogEnd"}, {"float", "ShadowDistortion"}})};
            // Sampler2 at binding 3 is the light map that SHADOW_LIGHT_TEXTURE names.
            Object[][] textures = {{2, "Sampler0", 0}, {3, "Sampler2", 2}};
            return VulkanLegacyDraw.berylPipeline(vertexFormat, blocks, free, textures, vertex, fragment);
        }
    }

    /**
     * Points the given pipelines at the foliage pipeline for Beryl's current stage, building it when needed. Returns
     * whether they now draw through it; on any other stage, or when a form cannot be built, Beryl's own are put back.
     */
    static boolean light(Object vertexFormat, int normalAt, int swayAt, int swaySize, int interactionSize,
                         Object... pipelines) {
        if (!LOADED) return false;
        // Stored before anything is built, because buildLit and buildShadow read these when they
        // write the vertex shader.
        normalLocation = normalAt;
        swayLocation = swayAt;
        // Declared outside the try so the catch can blame the right form; an error before the
        // stage is read counts against the lit form.
        boolean shadow = false;
        try {
            // This is null when Beryl is not drawing with its shaders, and that case falls through
            // to the unlight branch.
            String stage = Names.stage();
            shadow = "SHADOW_MAP".equals(stage);
            boolean terrain = "TERRAIN".equals(stage);
            // Only a shadow or terrain stage whose form has not failed is handled. Every other
            // case puts Beryl's pipelines back and returns false.
            if (shadow && !shadowFailed || terrain && !litFailed) {
                String options = Names.options();
                // New options invalidate both forms. Redirections are undone first so no Beryl
                // pipeline still points at a pipeline being cleaned up, then each form is rebuilt
                // on demand.
                if (!options.equals(builtFor)) {
                    unlight();
                    for (Object built : new Object[]{litPipeline, shadowPipeline}) {
                        if (built != null) Names.SCHEDULE_CLEAN_UP.invoke(built);
                    }
                    litPipeline = shadowPipeline = null;
                    builtFor = options;
                }
                final Object under;
                if (shadow) {
                    // Each form is built at most once per options string. freeBinding and
                    // lightTexture are switched here so the getters below match the pipeline in
                    // use.
                    if (shadowPipeline == null) shadowPipeline = Names.buildShadow(vertexFormat, swaySize, interactionSize);
                    under = shadowPipeline;
                    freeBinding = shadowFreeBinding;
                    lightTexture = SHADOW_LIGHT_TEXTURE;
                } else {
                    if (litPipeline == null) litPipeline = Names.buildLit(vertexFormat, swaySize, interactionSize);
                    under = litPipeline;
                    freeBinding = litFreeBinding;
                    lightTexture = LIT_LIGHT_TEXTURE;
                }
                // A null build means Beryl's sources or config did not have the shape the builders
                // expect, so the form is given up.
                if (under == null) {
                    fail(shadow, null);
                    return false;
                }

                // Either every pipeline is redirected or none is.
                for (Object pipeline : pipelines) {
                    // A pipeline that is not yet redirected and has no Vulkan pipeline of its own
                    // makes the whole call back out through unlight, so a partial set is not left
                    // redirected.
                    if (!UNDER.containsKey(pipeline) && Names.GET_PIPELINE.invoke(pipeline) == null) {
                        unlight();
                        return false;
                    }
                }
                for (Object pipeline : pipelines) {
                    // put returns the previous target, so a pipeline already pointing at this
                    // foliage pipeline is skipped, while one pointing at the other form is
                    // switched over.
                    if (UNDER.put(pipeline, under) != under) Names.REDIRECT.invoke(pipeline, under);
                }
                return true;
            }
            unlight();
            return false;
        } catch (Throwable e) {
            fail(shadow, e);
            return false;
        }
    }

    /**
     * Gives up on the lit or the shadow form for good, logs why and puts Beryl's own pipelines back.
     */
    private static void fail(boolean shadow, Throwable cause) {
        // Nothing in this class clears these flags, so the form stays off once it fails.
        if (shadow) shadowFailed = true; else litFailed = true;
        String what = shadow ? "foliage casts no shadow under Beryl" : "foliage is drawn without Beryl's light and shadows";
        // A null cause means a build returned null, so the message blames the shaders' shape
        // rather than an error.
        if (cause == null) {
            ModTemplate.LOGGER.warn("Beryl's shaders are not the ones the GPU foliage renderer knows how to follow; " + what);
        } else {
            ModTemplate.LOGGER.warn("The GPU foliage renderer can't draw through Beryl's shaders; " + what, cause);
        }
        // If resetting throws part-way, the map is still emptied, so later calls do not try to
        // reset the same pipelines again.
        try {
            unlight();
        } catch (Throwable e) {
            UNDER.clear();
        }
    }

    // The names of the uniform blocks placed above Beryl's own bindings.

    static String globals() {
        // In the lit stage with coloured shadows, freeBinding is 8, which gives "UBO 8" here, "UBO
        // 9" for sway and "UBO 10" for interaction, the same bindings addSwayBlocks gave the
        // blocks.
        return "UBO " + freeBinding;
    }

    static String sway() {
        return "UBO " + (freeBinding + 1);
    }

    static String interaction() {
        return "UBO " + (freeBinding + 2);
    }

    /**
     * The sampler name for the stage light() last set up; before any call it is the lit name.
     */
    static String lightTexture() {
        return lightTexture;
    }

    /**
     * Beryl's and Vulkan Mod's classes for the redirecting route, found by name.
     */
    private static final class Names {
        private static final String VULKAN = "net.vulkanmod.vulkan.shader.";

        static {
            // Every method is resolved up front. A missing one fails class initialisation, and
            // light() catches that on its first use of Names and reports it as a lit-form failure.
            try {
                Class<?> rendering = Class.forName("net.beryl.render.RenderingPipeline");
                USING_SHADERS = rendering.getMethod("isUsingShaderPipeline");
                STAGE = rendering.getMethod("getRenderingStage");
                SRGB_COLOURS = rendering.getMethod("useSrgbColors");
                // This route also reads SSR, so its options strings have four characters, against
                // three in Shared.
                OPTIONS = new Method[]{rendering.getMethod("coloredShadows"), rendering.getMethod("texturedSun"),
                        rendering.getMethod("wavingWater"), rendering.getMethod("SSREnabled")};
                Class<?> graphics = Class.forName(VULKAN + "GraphicsPipeline");
                GET_PIPELINE = Class.forName("net.vulkanmod.interfaces.shader.ExtendedRenderPipeline")
                        .getMethod("getPipeline");
                Class<?> redirecting = Class.forName("net.beryl.render.ShaderRenderPipeline");
                REDIRECT = redirecting.getMethod("redirectPipeline", graphics);
                RESET = redirecting.getMethod("resetPipeline");
                SCHEDULE_CLEAN_UP = Class.forName("net.vulkanmod.vulkan.shader.Pipeline").getMethod("scheduleCleanUp");
            } catch (ReflectiveOperationException e) {
                throw new ExceptionInInitializerError(e);
            }
            // Same order as OPTIONS, so options character i turns on DEFINES[i].
            DEFINES = new String[]{"COLORED_SHADOWS", "TEXTURED_SUN", "WATER_WAVING", "SSR"};
        }

        static final Method USING_SHADERS, STAGE;
        static final Method[] OPTIONS;
        static final Method SRGB_COLOURS;
        static final Method GET_PIPELINE, REDIRECT, RESET, SCHEDULE_CLEAN_UP;

        private static Method blockId;
        private static boolean blockIdSought;
        private static final String[] DEFINES;

        static Method blockId(Object blockState) throws ReflectiveOperationException {
            if (!blockIdSought) {
                blockIdSought = true;
                for (Method method : Class.forName("net.beryl.render.ShaderRendererResources").getMethods()) {
                    if (method.getName().equals("getBlockId") && method.getParameterCount() == 1
                            && method.getParameterTypes()[0].isInstance(blockState)) {
                        blockId = method;
                    }
                }
            }
            return blockId;
        }

        /** Beryl's rendering stage, or {@code null} when it is not drawing with its shaders. */
        static String stage() throws ReflectiveOperationException {
            return (boolean) USING_SHADERS.invoke(null) ? String.valueOf(STAGE.invoke(null)) : null;
        }

        static String options() throws ReflectiveOperationException {
            StringBuilder options = new StringBuilder();
            for (Method option : OPTIONS) {
                options.append((boolean) option.invoke(null) ? '1' : '0');
            }
            return options.toString();
        }

        static Object buildLit(Object vertexFormat, int swaySize, int interactionSize)
                throws ReflectiveOperationException {
            // The options are read again here, so the defines follow the current settings.
            String options = options();
            List<String> defines = new ArrayList<>();
            for (int i = 0; i < DEFINES.length; i++) {
                if (options.charAt(i) == '1') defines.add(DEFINES[i]);
            }
            boolean coloredShadows = options.charAt(0) == '1';
            Object path = shaderPath("terrain");
            String terrainVertex = load(path, "terrain.vsh", defines);
            String fragment = load(path, "terrain.fsh", defines);
            if (terrainVertex == null || fragment == null) return null;

            // Textures sit at 3 to 5, or 3 to 7 with coloured shadows, so the first free binding
            // is 6 or 8.
            int free = coloredShadows ? 8 : 6;
            // Uses normalLocation and swayLocation as light() stored them for the current call.
            String vertex = BerylFoliageShader.vertex(terrainVertex, readSway(), free, normalLocation, swayLocation);
            if (vertex == null) return null;

            Class<?> configs = Class.forName("net.beryl.render.shader.BerylPipelineConfigs");
            Object config = Class.forName(VULKAN + "PipelineConfig").getMethod("builder").invoke(null);
            Method addBlock = config.getClass().getMethod("addUB", Class.forName(VULKAN + "PipelineConfig$UB"));
            addBlock.invoke(config, configs.getField("COMMON_UB0").get(null));
            addBlock.invoke(config, configs.getField("COMMON_UB1").get(null));
            addSwayBlocks(config, free, swaySize, interactionSize);
            Method addTexture = config.getClass()
                    .getMethod("addImageDescriptor", int.class, String.class, String.class, int.class);
            addTexture.invoke(config, 3, "sampler2D", "Sampler0", 0);
            addTexture.invoke(config, 4, "sampler2D", "LightTexture", 2);
            addTexture.invoke(config, 5, "sampler2D", "ShadowMap", 3);
            if (coloredShadows) {
                addTexture.invoke(config, 6, "sampler2D", "ShadowMap1", 4);
                addTexture.invoke(config, 7, "sampler2D", "ShadowColor", 5);
            }
            // Set before the pipeline is created; light() copies it into freeBinding whenever the
            // lit stage is drawn.
            litFreeBinding = free;
            return pipeline(vertexFormat, "mc2_foliage_beryl", config, vertex, fragment);
        }

        static Object buildShadow(Object vertexFormat, int swaySize, int interactionSize)
                throws ReflectiveOperationException {
            Object path = shaderPath("shadow");
            String shadowVertex = load(path, "shadow.vsh", null);
            String fragment = load(path, "shadow.fsh", null);
            Class<?> loader = Class.forName("net.vulkanmod.render.shader.ShaderLoadUtil");
            // Beryl's own JSON config for the shadow pipeline supplies its block and texture
            // layout, so the free binding below follows whatever bindings Beryl declares there.
            Object json = loader.getMethod("getJsonConfig", String.class, String.class).invoke(null, path, "shadow");
            if (shadowVertex == null || fragment == null || json == null) return null;

            Class<?> configClass = Class.forName(VULKAN + "PipelineConfig");
            Object beryls = null;
            // The two-argument fromJson is matched by name and count only; if several match, the
            // last one getMethods lists is used.
            for (Method method : configClass.getMethods()) {
                if (method.getName().equals("fromJson") && method.getParameterCount() == 2) {
                    beryls = method.invoke(null, "shadow", json);
                }
            }
            if (beryls == null) return null;

            // Copy Beryl's blocks and textures, noting the highest binding they use.
            Class<?> block = Class.forName(VULKAN + "PipelineConfig$UB");
            Object config = configClass.getMethod("builder").invoke(null);
            Method addBlock = config.getClass().getMethod("addUB", block);
            int last = -1;
            boolean regionFree = false;
            for (Object one : (List<?>) configClass.getField("ubs").get(beryls)) {
                int binding = block.getField("binding").getInt(one);
                if (((List<?>) block.getField("uniforms").get(one)).isEmpty()) {
                    // Only the empty block at binding 2 is expected; the sway blocks add one there.
                    if (binding != BerylFoliageShader.REGION_BINDING) return null;
                    regionFree = true;
                } else {
                    addBlock.invoke(config, one);
                    last = Math.max(last, binding);
                }
            }
            for (Object texture : (List<?>) configClass.getField("imageDescriptors").get(beryls)) {
                config.getClass().getMethod("addImageDescriptor", texture.getClass()).invoke(config, texture);
                last = Math.max(last, (int) texture.getClass().getMethod("binding").invoke(texture));
            }
            // The empty block must have been seen and Beryl's bindings must reach at least 2;
            // otherwise the layout is refused.
            if (!regionFree || last < 2) return null;

            // For example, blocks at 0 and 1 with textures at 3 and 4 give last 4 and free 5, so
            // the globals, sway and interaction blocks take 5, 6 and 7.
            int free = last + 1;
            String vertex = BerylFoliageShader.shadowVertex(shadowVertex, readSway(), free, normalLocation, swayLocation);
            if (vertex == null) return null;
            addSwayBlocks(config, free, swaySize, interactionSize);
            shadowFreeBinding = free;
            return pipeline(vertexFormat, "mc2_foliage_beryl_shadow", config, vertex, fragment);
        }

        private static Object shaderPath(String folder) throws ReflectiveOperationException {
            String shaders = (String) Class.forName("net.beryl.render.util.SUtil").getField("SHADERS_PATH").get(null);
            return Class.forName("net.vulkanmod.render.shader.ShaderLoadUtil").getMethod("resolveShaderPath", String.class,
                    String.class).invoke(null, shaders, folder);
        }

        private static String load(Object path, String name, List<String> defines) throws ReflectiveOperationException {
            return (String) Class.forName("net.vulkanmod.render.shader.ShaderLoadUtil")
                    .getMethod("loadShader", String.class, String.class, List.class).invoke(null, path, name, defines);
        }

        /**
         * Adds four sized uniform blocks: the region block at REGION_BINDING, then the globals,
         * sway and interaction blocks at free, free+1 and free+2, which are the names globals(),
         * sway() and interaction() return.
         */
        private static void addSwayBlocks(Object config, int free, int swaySize, int interactionSize)
                throws ReflectiveOperationException {
            Class<?> block = Class.forName(VULKAN + "PipelineConfig$UB");
            Method addBlock = config.getClass().getMethod("addUB", block);
            Method blockBuilder = block.getMethod("builder", int.class, int.class);
            // {binding, size}
            int[][] sized = {{BerylFoliageShader.REGION_BINDING, BerylFoliageShader.REGION_SIZE},
                    {free, BerylFoliageShader.GLOBALS_SIZE}, {free + 1, swaySize}, {free + 2, interactionSize}};
            for (int[] one : sized) {
                Object builder = blockBuilder.invoke(null, one[0], 1);
                builder.getClass().getMethod("setSize", int.class).invoke(builder, one[1]);
                addBlock.invoke(config, builder.getClass().getMethod("build").invoke(builder));
            }
        }

        /**
         * Builds the config, creates Pipeline.Builder through its two-argument constructor whose
         * second parameter is a String, sets both shader sources and creates the graphics
         * pipeline. It returns null when no such constructor exists, and light() then fails the
         * form.
         */
        private static Object pipeline(Object vertexFormat, String name, Object config, String vertex, String fragment)
                throws ReflectiveOperationException {
            Object built = config.getClass().getMethod("build").invoke(config);
            Class<?> builderClass = Class.forName(VULKAN + "Pipeline$Builder");
            Object builder = null;
            for (Constructor<?> constructor : builderClass.getConstructors()) {
                Class<?>[] parameters = constructor.getParameterTypes();
                // The (vertex format, name) constructor.
                if (parameters.length == 2 && parameters[1] == String.class) {
                    builder = constructor.newInstance(vertexFormat, name);
                }
            }
            if (builder == null) return null;
            builderClass.getMethod("applyConfig", built.getClass()).invoke(builder, built);

            Class<?> kind = Class.forName(VULKAN + "SPIRVUtils$ShaderKind");
            Method setSource = builderClass.getMethod("setShaderSrc", kind, String.class);
            setSource.invoke(builder, enumValue(kind, "VERTEX_SHADER"), vertex);
            setSource.invoke(builder, enumValue(kind, "FRAGMENT_SHADER"), fragment);
            return builderClass.getMethod("createGraphicsPipeline").invoke(builder);
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        private static Object enumValue(Class<?> type, String name) {
            // The raw cast lets Enum.valueOf take a type known only at run time; an unknown
            // constant name throws IllegalArgumentException.
            return Enum.valueOf((Class) type, name);
        }

        private static String readSway() {
            // Read afresh on every build. A missing or unreadable file throws
            // IllegalStateException, which light() catches and records as a failure of the form
            // being built.
            String path = "/assets/mc2_interactivefoliage/shaders/include/sway.glsl";
            try (InputStream in = BerylBridge.class.getResourceAsStream(path)) {
                if (in == null) throw new IllegalStateException("Missing " + path);
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            } catch (IOException e) {
                throw new IllegalStateException("Could not read " + path, e);
            }
        }
    }

    /**
     * Points every redirected pipeline back at Beryl's own and forgets them.
     */
    private static void unlight() throws ReflectiveOperationException {
        // Keys are reset before the map is cleared, so a reset that throws leaves the map filled;
        // fail() then clears it itself.
        for (Object pipeline : UNDER.keySet()) Names.RESET.invoke(pipeline);
        UNDER.clear();
    }
}
