// Stand-in for Fabric Loader's Mixin global property service: Mixin's shared properties in a map.
package standin.launch;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import org.spongepowered.asm.service.IGlobalPropertyService;
import org.spongepowered.asm.service.IPropertyKey;

/**
 * Keeps Mixin's global properties in a concurrent map keyed by name records; a null value removes
 * the key.
 */
public final class StandinGlobalProperties implements IGlobalPropertyService {
    private record Key(String name) implements IPropertyKey { }

    private final Map<IPropertyKey, Object> values = new ConcurrentHashMap<>();

    @Override public IPropertyKey resolveKey(String name) { return new Key(name); }

    @Override
    public <T> T getProperty(IPropertyKey key) {
        return getProperty(key, null);
    }

    @Override
    public void setProperty(IPropertyKey key, Object value) {
        if (value == null) values.remove(key);
        else values.put(key, value);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getProperty(IPropertyKey key, T defaultValue) {
        return (T) values.getOrDefault(key, defaultValue);
    }

    @Override
    public String getPropertyString(IPropertyKey key, String defaultValue) {
        return Objects.toString(values.get(key), defaultValue);
    }
}
