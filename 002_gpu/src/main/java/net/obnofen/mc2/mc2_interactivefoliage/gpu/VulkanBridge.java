package net.obnofen.mc2.mc2_interactivefoliage.gpu;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

import net.obnofen.mc2.mc2_interactivefoliage.ModTemplate;

/**
 * Hears VulkanMod replace a section's geometry, without linking it: its classes are named
 * here and looked up reflectively. Where they have moved, the renderer goes on and it is
 * said once.
 */
public final class VulkanBridge {
    private static final String VULKAN = "net.vulkanmod.render.chunk.";

    private static final boolean LOADED = ModTemplate.xplat().isModLoaded("vulkanmod");

    private static final Class<?> RENDER_REGION = null;
    /**
     * Set after the first failing update, so the warning is logged once.
     */
    private static boolean warned;

    private VulkanBridge() {
    }

    /** Whether VulkanMod draws the chunks. */
    static boolean drawsChunks() {
        return LOADED;
    }

    /** Whether an overlay may not fall back onto the existing terrain renderer at all. */
    static boolean keepsRendererOut() {
        return LOADED;
    }

    /** Whether Vulkan draws through the renderer it hides; it never does. */
    static boolean drawsThroughItself() {
        return false;
    }

    /** Whether the colours Vulkan writes arrive swapped; they never do. */
    static boolean swapsColours() {
        return false;
    }

    /** Whether a level is VulkanMod's per-chunk geometry. */
    static boolean isChunkBuild(Object level) {
        return RENDER_REGION != null && RENDER_REGION.isInstance(level);
    }

    /** Called with whatever a section update hands over. */
    public static void onSectionUpdated(Object result) {
        if (Uploads.SECTION == null) return;
        try {
            // Only full updates are followed.
            if (Uploads.FULL_UPDATE != null && !(boolean) Uploads.FULL_UPDATE.invokeExact(result)) return;
            Object section = Uploads.SECTION.invokeExact(result);
            // The arithmetic shift turns block offsets into section coordinates and rounds toward
            // negative infinity: 48 becomes 3 and -16 becomes -1.
            GpuFoliageSplit.onChunkMeshSwapped(
                (int) Uploads.X.invokeExact(section) >> 4,
                (int) Uploads.Y.invokeExact(section) >> 4,
                (int) Uploads.Z.invokeExact(section) >> 4);
        } catch (Throwable cause) {
            if (!warned) {
                warned = true;
                ModTemplate.LOGGER.warn("VulkanMod's chunk uploads can't be followed"
                    + " by the GPU foliage renderer; foliage may show twice or not at"
                    + " all for a moment as it changes hands", cause);
            }
        }
    }

    private static Class<?> find(String name) {
        try {
            // Loads without running static initialisers. Returns null instead of throwing when the
            // class is absent or fails to link.
            return Class.forName(name, false, VulkanBridge.class.getClassLoader());
        } catch (ClassNotFoundException | LinkageError e) {
            return null;
        }
    }

    /** The handles are resolved when a section update first arrives. */
    private static final class Uploads {
        static final MethodHandle SECTION;
        static final MethodHandle FULL_UPDATE;
        static final MethodHandle X, Y, Z;

        static {
            MethodHandle section = null;
            MethodHandle full = null;
            MethodHandle x = null, y = null, z = null;
            try {
                // With publicLookup only public members are found, so a non-public accessor or
                // field counts as missing.
                Class<?> result = Class.forName(VULKAN + "build.task.CompileResult");
                Class<?> renderSection = Class.forName(VULKAN + "RenderSection");
                MethodHandles.Lookup lookup = MethodHandles.publicLookup();
                // Erased to Object so callers can use invokeExact without linking VulkanMod's
                // types.
                section = lookup.findGetter(result, "renderSection", renderSection)
                    .asType(MethodType.methodType(Object.class, Object.class));
                MethodType offset = MethodType.methodType(int.class);
                MethodType erased = MethodType.methodType(int.class, Object.class);
                // Accessor methods first, then fields of the same names.
                try {
                    x = lookup.findVirtual(renderSection, "xOffset", offset).asType(erased);
                    y = lookup.findVirtual(renderSection, "yOffset", offset).asType(erased);
                    z = lookup.findVirtual(renderSection, "zOffset", offset).asType(erased);
                } catch (ReflectiveOperationException miss) {
                    x = lookup.findGetter(renderSection, "xOffset", int.class).asType(erased);
                    y = lookup.findGetter(renderSection, "yOffset", int.class).asType(erased);
                    z = lookup.findGetter(renderSection, "zOffset", int.class).asType(erased);
                }
                try {
                    full = lookup.findGetter(result, "fullUpdate", boolean.class)
                        .asType(MethodType.methodType(boolean.class, Object.class));
                } catch (ReflectiveOperationException miss) {
                    // Without the flag, every update counts as a full one.
                    full = null;
                }
            } catch (ReflectiveOperationException | LinkageError cause) {
                // A null SECTION disables the bridge even if the offset handles resolved.
                section = null;
                ModTemplate.LOGGER.warn("VulkanMod is installed, but not a version"
                    + " whose chunk uploads the GPU foliage renderer can follow", cause);
            }
            SECTION = section;
            FULL_UPDATE = full;
            X = x;
            Y = y;
            Z = z;
        }
    }

}
