// The stand-in Sable's set-up and actions: sub-levels on plot chunks and their poses, the shading
// switch, and a Sable that stops answering.
package standin.mods;

import dev.ryanhcode.sable.companion.ClientSubLevelAccess;
import dev.ryanhcode.sable.companion.SableCompanion;
import dev.ryanhcode.sable.companion.math.Pose3dc;
import dev.ryanhcode.sable.render.dynamic_shade.SableDynamicDirectionalShading;

import net.minecraft.class_1937;

import org.joml.Quaterniond;
import org.joml.Quaterniondc;
import org.joml.Vector3d;
import org.joml.Vector3dc;

public final class Sable {
    private record Pose(Vector3dc position, Quaterniondc orientation, Vector3dc rotationPoint) implements Pose3dc {}

    private static final class SubLevel implements ClientSubLevelAccess {
        Pose pose;

        @Override public Pose3dc renderPose() { return pose; }
    }

    public static void start() {}

    /** `sublevel CX CZ X Y Z YAW`: the sub-level on plot chunk CX CZ is made or moved to the pose
     *  X Y Z, turned YAW degrees about the chunk's centre at y 0; `shading on|off`; `stop`. */
    public static void run(String[] a) {
        SableCompanion sable = SableCompanion.INSTANCE;
        switch (a[0]) {
            case "sublevel" -> {
                int cx = Integer.parseInt(a[1]), cz = Integer.parseInt(a[2]);
                SubLevel sub = (SubLevel) sable.plots.computeIfAbsent(class_1937.chunkKey(cx, cz), k -> new SubLevel());
                sub.pose = new Pose(new Vector3d(Double.parseDouble(a[3]), Double.parseDouble(a[4]), Double.parseDouble(a[5])),
                        new Quaterniond().rotationY(Math.toRadians(Double.parseDouble(a[6]))), new Vector3d(cx * 16 + 8, 0, cz * 16 + 8));
                System.out.println("sub-level on plot chunk " + cx + " " + cz + " at " + a[3] + " " + a[4] + " " + a[5]
                        + ", yaw " + a[6] + " about " + sub.pose.rotationPoint().x() + " 0 " + sub.pose.rotationPoint().z());
            }
            case "shading" -> {
                SableDynamicDirectionalShading.enabled = a[1].equals("on");
                System.out.println("Sable shading " + a[1]);
            }
            case "stop" -> {
                sable.stopped = true;
                System.out.println("Sable stopped answering");
            }
            default -> throw new IllegalArgumentException("sable sublevel|shading|stop");
        }
    }
}
