// Stand-in for the game's level: a flat world (grass block at y -1, stone below) with placed blocks
// and entities, block and entity ray casts.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

/**
 * Ray casts here read only the context's start and end and stop after 1024 cells, and a miss
 * reports a fixed direction; the game's ray cast also follows the context's shape and fluid
 * settings and derives a miss's side from the ray.
 */
public class class_1937 implements class_1920 {
    public final Map<class_2338, class_2680> placed = new HashMap<>();
    public final List<class_1297> entities = new ArrayList<>();
    public final Map<Long, class_2818> chunks = new HashMap<>();
    public long time;
    public float rain;

    public static long chunkKey(int x, int z) { return ((long) x << 32) | (z & 0xFFFFFFFFL); }

    @Override
    public class_2680 method_8320(class_2338 pos) {
        class_2680 state = placed.get(pos);
        if (state != null) return state;
        int y = pos.method_10264();
        if (y == -1) return class_7923.GRASS_BLOCK.method_9564();
        return y < -1 && y >= -4 ? class_7923.STONE.method_9564() : class_7923.AIR.method_9564();
    }

    public void setBlock(class_2338 pos, class_2680 state) {
        placed.put(pos, state);
        class_310.method_1551().field_1769.markDirty(pos.method_10263() >> 4, pos.method_10264() >> 4, pos.method_10260() >> 4);
    }

    /** Walks the blocks the segment crosses in order and returns the first outline box it enters. */
    public class_3965 method_17742(class_3959 ctx) {
        class_243 from = ctx.start, to = ctx.end;
        double[] o = {from.field_1352, from.field_1351, from.field_1350};
        double[] d = {to.field_1352 - o[0], to.field_1351 - o[1], to.field_1350 - o[2]};
        int[] cell = {(int) Math.floor(o[0]), (int) Math.floor(o[1]), (int) Math.floor(o[2])};
        int[] step = new int[3];
        double[] tMax = new double[3], tDelta = new double[3];
        for (int i = 0; i < 3; i++) {
            step[i] = d[i] > 0 ? 1 : -1;
            tDelta[i] = d[i] == 0 ? Double.MAX_VALUE : Math.abs(1.0 / d[i]);
            double edge = d[i] > 0 ? cell[i] + 1 - o[i] : o[i] - cell[i];
            tMax[i] = d[i] == 0 ? Double.MAX_VALUE : edge * tDelta[i];
        }
        for (int n = 0; n < 1024; n++) {
            class_2338 pos = new class_2338(cell[0], cell[1], cell[2]);
            class_265 shape = method_8320(pos).method_26218(this, pos);
            if (!shape.method_1110()) {
                Optional<class_243> hit = shape.box.method_989(cell[0], cell[1], cell[2]).method_992(from, to);
                if (hit.isPresent()) return new class_3965(hit.get(), pos, false);
            }
            int axis = tMax[0] < tMax[1] ? (tMax[0] < tMax[2] ? 0 : 2) : (tMax[1] < tMax[2] ? 1 : 2);
            if (tMax[axis] > 1) break;
            cell[axis] += step[axis];
            tMax[axis] += tDelta[axis];
        }
        return class_3965.method_17778(to, class_2350.field_11036, class_2338.method_49638(to));
    }

    public List<class_1297> method_8333(class_1297 except, class_238 box, Predicate<? super class_1297> filter) {
        List<class_1297> found = new ArrayList<>();
        for (class_1297 e : entities) {
            if (e != except && e.method_5829().method_994(box) && filter.test(e)) found.add(e);
        }
        return found;
    }
}
