// Stand-in for Fabric API's event: the listeners in the order they registered.
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;

public class Event<T> {
    public final List<T> handlers = new ArrayList<>();

    public void register(T listener) { handlers.add(listener); }

    /** The stand-in keeps no phases: a listener of a named phase runs in the order it registered. */
    public void register(Object phase, T listener) { handlers.add(listener); }
}
