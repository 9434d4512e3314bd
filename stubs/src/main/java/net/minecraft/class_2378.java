// Stand-in for the game's registry: ids to entries and back.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reregistering an id overwrites here; the game's registry throws.
 */
public class class_2378<T> {
    private final Map<class_2960, T> byId = new LinkedHashMap<>();
    private final Map<T, class_2960> ids = new LinkedHashMap<>();

    public T register(String path, T entry) {
        class_2960 id = class_2960.method_60655("minecraft", path);
        byId.put(id, entry);
        ids.put(entry, id);
        return entry;
    }

    public class_2960 method_10221(T entry) { return ids.get(entry); }

    public T get(class_2960 id) { return byId.get(id); }

    public Map<class_2960, T> entries() { return byId; }
}
