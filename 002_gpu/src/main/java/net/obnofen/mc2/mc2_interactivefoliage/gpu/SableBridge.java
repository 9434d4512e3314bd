package net.obnofen.mc2.mc2_interactivefoliage.gpu;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;

import net.obnofen.mc2.mc2_interactivefoliage.ModTemplate;
import net.minecraft.class_1937;
import net.minecraft.class_310;

import org.joml.Quaterniond;
import org.joml.Quaterniondc;
import org.joml.Vector3d;
import org.joml.Vector3dc;

/** The handful of things the GPU foliage renderer needs to know about
 *  Sable, all reached by reflection.
 *
 *  The plot and sub-level queries answer "no" when {@linkplain #LOADED Sable}
 *  is absent, or has failed once; the renderer then behaves as if no
 *  sub-level existed.
 */
final class SableBridge {
    /**
     * This is read once, when the class loads.
     */
    static final boolean LOADED = ModTemplate.xplat().isModLoaded("sable");

    /** Diagnostic output, switched on by an "mc2-foliage-sable" file or
     *  folder in the working directory. */
    static final boolean LOG = LOADED && Files.exists(Path.of("mc2-foliage-sable"));

    /**
     * It is volatile so that a failure recorded on one thread stops the queries on every thread.
     */
    private static volatile boolean failed;

    private SableBridge() {}

    /** Whether the chunk is part of Sable's plot grid. */
    static boolean inPlot(int chunkX, int chunkZ) {
        if (!LOADED || failed) {
            return false;
        }
        class_1937 level = class_310.method_1551().field_1687;
        if (level == null) {
            return false;
        }
        try {
            // The first use of Names runs its lookups; if they fail, the
            // ExceptionInInitializerError is caught here and the failed flag keeps Names from
            // being touched again.
            return (boolean) Names.IN_PLOT.invoke(Names.COMPANION, level, chunkX, chunkZ);
        } catch (Throwable t) {
            fail(t);
            return false;
        }
    }

    /** The client sub-level a chunk belongs to, or null. Never throws:
     *  a Sable that no longer answers as expected is simply treated as
     *  having no sub-levels.
     */
    static Object subLevelAt(int chunkX, int chunkZ) {
        if (!LOADED || failed) {
            return null;
        }
        class_1937 level = class_310.method_1551().field_1687;
        if (level == null) {
            return null;
        }
        try {
            Object sub = Names.CONTAINING.invoke(Names.COMPANION, level, chunkX, chunkZ);
            // Anything that is not a client sub-level, null included, counts as none.
            return Names.CLIENT_SUB_LEVEL.isInstance(sub) ? sub : null;
        } catch (Throwable t) {
            fail(t);
            return null;
        }
    }

    /** The sub-level's render pose, copied into the given vectors and
     *  quaternion. Returns false when the interface has moved out from
     *  under us.
     */
    static boolean pose(Object sub, Vector3d position, Quaterniond orientation, Vector3d rotationPoint) {
        // The argument must be a value returned by subLevelAt; anything else throws, and that
        // switches off every Sable query.
        if (failed) {
            return false;
        }
        try {
            Object pose = Names.RENDER_POSE.invoke(sub);
            // The values are copied into the caller's objects, so no reference to Sable's pose is
            // kept.
            position.set((Vector3dc) Names.POSITION.invoke(pose));
            orientation.set((Quaterniondc) Names.ORIENTATION.invoke(pose));
            rotationPoint.set((Vector3dc) Names.ROTATION_POINT.invoke(pose));
            return true;
        } catch (Throwable t) {
            fail(t);
            return false;
        }
    }

    private static Method shadesByFacing;
    private static boolean shadesByFacingSought;

    /** Whether Sable's dynamic directional shading is enabled. Its
     *  absence is not treated as a failure; the answer is then "no".
     */
    static boolean shadesByFacing() {
        if (!LOADED) {
            return false;
        }
        try {
            if (!shadesByFacingSought) {
                // The flag is set before the lookup, so a missing class is only searched for once.
                shadesByFacingSought = true;
                shadesByFacing = Class.forName("dev.ryanhcode.sable.render.dynamic_shade.SableDynamicDirectionalShading")
                        .getMethod("isEnabled");
            }
            return shadesByFacing != null && (boolean) shadesByFacing.invoke(null);
        } catch (Throwable t) {
            // After any error the method is dropped, and every later call answers no without
            // trying again.
            shadesByFacing = null;
            return false;
        }
    }

    private static void fail(Throwable t) {
        // Only the first failure is logged.
        if (!failed) {
            failed = true;
            ModTemplate.LOGGER.warn("Sable is installed, but not a version the GPU foliage renderer can follow; the foliage of its sub-levels stays in Sable's own meshes", t);
        }
    }

    /**
     * Kept in a nested class so that Sable's classes are only looked up on first use, after LOADED
     * has been checked.
     */
    private static final class Names {
        static final Object COMPANION;
        static final Method IN_PLOT;
        static final Method CONTAINING;
        static final Class<?> CLIENT_SUB_LEVEL;
        static final Method RENDER_POSE;
        static final Method POSITION;
        static final Method ORIENTATION;
        static final Method ROTATION_POINT;

        static {
            try {
                var api = "dev.ryanhcode.sable.companion.";
                var companionClass = Class.forName(api + "SableCompanion");
                COMPANION = companionClass.getField("INSTANCE").get(null);
                IN_PLOT = companionClass.getMethod("isInPlotGrid", class_1937.class, int.class, int.class);
                CONTAINING = companionClass.getMethod("getContaining", class_1937.class, int.class, int.class);
                CLIENT_SUB_LEVEL = Class.forName(api + "ClientSubLevelAccess");
                RENDER_POSE = CLIENT_SUB_LEVEL.getMethod("renderPose");
                var pose = Class.forName(api + "math.Pose3dc");
                POSITION = pose.getMethod("position");
                ORIENTATION = pose.getMethod("orientation");
                ROTATION_POINT = pose.getMethod("rotationPoint");
            } catch (ReflectiveOperationException e) {
                throw new ExceptionInInitializerError(e);
            }
        }
    }
}
