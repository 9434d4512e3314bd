// Stand-in for the game's entity: a box at a position, with a view direction.
package net.minecraft;

/**
 * Eye height is fixed at construction here; the game's changes with pose, such as sneaking.
 */
public class class_1297 {
    public final String type;
    protected double x, y, z;
    protected final float width, height, eyeHeight;
    protected float yaw, pitch;

    public class_1297(String type, float width, float height, float eyeHeight) {
        this.type = type;
        this.width = width;
        this.height = height;
        this.eyeHeight = eyeHeight;
    }

    public void setPos(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public void setRotation(float yaw, float pitch) { this.yaw = yaw; this.pitch = pitch; }

    public class_243 method_19538() { return new class_243(x, y, z); }
    public class_243 method_33571() { return new class_243(x, y + eyeHeight, z); }
    public float method_36454() { return yaw; }
    public float method_36455() { return pitch; }
    public boolean method_5863() { return true; }

    public class_238 method_5829() {
        return new class_238(x - width / 2, y, z - width / 2, x + width / 2, y + height, z + width / 2);
    }

    @Override public String toString() { return type + " at " + method_19538(); }
}
