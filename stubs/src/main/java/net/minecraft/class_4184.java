// Stand-in for the game's camera: placed at the player's eyes, or 4 blocks behind or in front of
// them in the third-person views.
package net.minecraft;

import org.joml.Vector3f;
import org.joml.Vector3fc;

public class class_4184 {
    private class_243 pos = new class_243(0, 0, 0);
    private final Vector3f forward = new Vector3f(0, 0, 1), up = new Vector3f(0, 1, 0), left = new Vector3f(1, 0, 0);

    public void update(class_1297 focused, class_5498 perspective) {
        float yaw = focused.method_36454(), pitch = focused.method_36455();
        if (perspective == class_5498.field_26666) { yaw += 180; pitch = -pitch; }
        double y = Math.toRadians(yaw), p = Math.toRadians(pitch);
        forward.set((float) (-Math.sin(y) * Math.cos(p)), (float) -Math.sin(p), (float) (Math.cos(y) * Math.cos(p)));
        up.set((float) (-Math.sin(y) * Math.sin(p)), (float) Math.cos(p), (float) (Math.cos(y) * Math.sin(p)));
        forward.cross(up, left).negate();
        class_243 eyes = focused.method_33571();
        // A fixed 4 blocks here, while the game's camera shortens this distance when blocks lie
        // between it and the eyes.
        double back = perspective == class_5498.field_26664 ? 0 : 4;
        pos = eyes.method_1020(new class_243(forward.x, forward.y, forward.z).method_1021(back));
    }

    public class_243 method_71156() { return pos; }
    public Vector3fc method_19335() { return forward; }
    public Vector3fc method_19336() { return up; }
    public Vector3fc method_35689() { return left; }
}
