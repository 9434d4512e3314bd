// Stand-in for the game's double vector (Vec3d).
package net.minecraft;

public class class_243 {
    public final double field_1352;
    public final double field_1351;
    public final double field_1350;

    public class_243(double x, double y, double z) {
        this.field_1352 = x;
        this.field_1351 = y;
        this.field_1350 = z;
    }

    public double method_1022(class_243 o) {
        double dx = o.field_1352 - field_1352, dy = o.field_1351 - field_1351, dz = o.field_1350 - field_1350;
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    public class_243 method_1019(class_243 o) { return new class_243(field_1352 + o.field_1352, field_1351 + o.field_1351, field_1350 + o.field_1350); }
    public class_243 method_1020(class_243 o) { return new class_243(field_1352 - o.field_1352, field_1351 - o.field_1351, field_1350 - o.field_1350); }
    public class_243 method_1021(double f) { return new class_243(field_1352 * f, field_1351 * f, field_1350 * f); }

    public class_243 method_1029() {
        double len = Math.sqrt(field_1352 * field_1352 + field_1351 * field_1351 + field_1350 * field_1350);
        return len < 1.0E-5 ? new class_243(0, 0, 0) : method_1021(1.0 / len);
    }

    /**
     * Prints three decimals in this stub, while the game's vector prints each component as a full
     * double.
     */
    @Override public String toString() { return String.format("(%.3f, %.3f, %.3f)", field_1352, field_1351, field_1350); }
}
