// Stand-in for Fabric API's level render events.
package net.fabricmc.fabric.api.client.rendering.v1.level;

import net.fabricmc.fabric.api.event.Event;

/**
 * Both events only store listeners, lacking Fabric's invoker.
 */
public final class LevelRenderEvents {
    public static final Event<AfterOpaqueTerrain> AFTER_OPAQUE_TERRAIN = new Event<>();
    public static final Event<EndMain> END_MAIN = new Event<>();

    public interface AfterOpaqueTerrain { void afterOpaqueTerrain(LevelTerrainRenderContext context); }

    public interface EndMain { void endMain(LevelRenderContext context); }
}
