// Stand-in for the game's text: a literal string or a key translated through the mods' en_us.json.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public final class class_2561 {
    public static final Map<String, String> LANG = new HashMap<>();
    private final String key;
    private final boolean translate;

    private class_2561(String key, boolean translate) {
        this.key = key;
        this.translate = translate;
    }

    public static class_2561 method_43471(String key) { return new class_2561(key, true); }
    public static class_2561 method_43470(String text) { return new class_2561(text, false); }

    public String getString() { return translate ? LANG.getOrDefault(key, key) : key; }

    @Override public String toString() { return getString(); }
}
