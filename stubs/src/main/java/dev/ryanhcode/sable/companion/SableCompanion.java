// Stand-in for Sable's companion API: the chunks of its plot grid and the sub-level holding each.
package dev.ryanhcode.sable.companion;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1937;

public final class SableCompanion {
    public static final SableCompanion INSTANCE = new SableCompanion();
    /** The client sub-levels by the key of each plot chunk they hold. */
    public final Map<Long, ClientSubLevelAccess> plots = new HashMap<>();
    /** Set by the stand-in's `sable stop`: from then on every query throws. */
    public boolean stopped;

    public boolean isInPlotGrid(class_1937 level, int chunkX, int chunkZ) {
        return getContaining(level, chunkX, chunkZ) != null;
    }

    public ClientSubLevelAccess getContaining(class_1937 level, int chunkX, int chunkZ) {
        if (stopped) throw new IllegalStateException("The stand-in Sable stopped answering");
        return plots.get(class_1937.chunkKey(chunkX, chunkZ));
    }
}
