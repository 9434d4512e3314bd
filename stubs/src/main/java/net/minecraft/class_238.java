// Stand-in for the game's axis-aligned box, with its ray test.
package net.minecraft;

import java.util.Optional;

/**
 * A segment starting inside the box yields its start point here; the game's ray test only reports
 * a face crossed from outside and gives empty then.
 */
public class class_238 {
    public final double field_1323, field_1322, field_1321, field_1320, field_1325, field_1324;

    public class_238(double x1, double y1, double z1, double x2, double y2, double z2) {
        field_1323 = Math.min(x1, x2); field_1322 = Math.min(y1, y2); field_1321 = Math.min(z1, z2);
        field_1320 = Math.max(x1, x2); field_1325 = Math.max(y1, y2); field_1324 = Math.max(z1, z2);
    }

    public class_238 method_1014(double d) {
        return new class_238(field_1323 - d, field_1322 - d, field_1321 - d, field_1320 + d, field_1325 + d, field_1324 + d);
    }

    public class_238 method_989(double x, double y, double z) {
        return new class_238(field_1323 + x, field_1322 + y, field_1321 + z, field_1320 + x, field_1325 + y, field_1324 + z);
    }

    public boolean method_994(class_238 o) {
        return field_1323 < o.field_1320 && field_1320 > o.field_1323 && field_1322 < o.field_1325
                && field_1325 > o.field_1322 && field_1321 < o.field_1324 && field_1324 > o.field_1321;
    }

    public class_243 method_1005() {
        return new class_243((field_1323 + field_1320) / 2, (field_1322 + field_1325) / 2, (field_1321 + field_1324) / 2);
    }

    /** Where the segment from..to first enters the box (slab test). */
    public Optional<class_243> method_992(class_243 from, class_243 to) {
        double[] min = {field_1323, field_1322, field_1321}, max = {field_1320, field_1325, field_1324};
        double[] o = {from.field_1352, from.field_1351, from.field_1350};
        double[] d = {to.field_1352 - o[0], to.field_1351 - o[1], to.field_1350 - o[2]};
        double tMin = 0, tMax = 1;
        for (int i = 0; i < 3; i++) {
            if (Math.abs(d[i]) < 1.0E-9) {
                if (o[i] < min[i] || o[i] > max[i]) return Optional.empty();
                continue;
            }
            double t1 = (min[i] - o[i]) / d[i], t2 = (max[i] - o[i]) / d[i];
            tMin = Math.max(tMin, Math.min(t1, t2));
            tMax = Math.min(tMax, Math.max(t1, t2));
            if (tMin > tMax) return Optional.empty();
        }
        return Optional.of(new class_243(o[0] + d[0] * tMin, o[1] + d[1] * tMin, o[2] + d[2] * tMin));
    }
}
