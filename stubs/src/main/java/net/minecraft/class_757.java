// Stand-in for the game's renderer: the camera, the field of view and the render target pool.
package net.minecraft;

import net.minecraft.client.Camera;

public class class_757 {
    private final class_4184 camera = new Camera();
    private final class_9920 field_53066 = new class_9920();
    /** The field of view's multiplier, as a spyglass or speed effect would set it. */
    public float fovMultiplier = 1.0f;

    public class_4184 method_19418() { return camera; }

    private float method_3196(class_4184 camera, float tickDelta, boolean changingFov) {
        return class_310.method_1551().field_1690.method_41808().method_41753() * fovMultiplier;
    }
}
