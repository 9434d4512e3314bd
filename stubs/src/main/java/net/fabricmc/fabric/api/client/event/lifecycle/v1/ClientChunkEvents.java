// Stand-in for Fabric API's client chunk load and unload events.
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_2818;
import net.minecraft.class_638;

/**
 * Both events only store listeners, lacking Fabric's invoker.
 */
public final class ClientChunkEvents {
    public static final Event<Load> CHUNK_LOAD = new Event<>();
    public static final Event<Unload> CHUNK_UNLOAD = new Event<>();

    public interface Load { void onChunkLoad(class_638 level, class_2818 chunk); }

    public interface Unload { void onChunkUnload(class_638 level, class_2818 chunk); }
}
