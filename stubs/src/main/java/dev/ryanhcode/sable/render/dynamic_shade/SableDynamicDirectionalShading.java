// Stand-in for Sable's dynamic directional shading switch.
package dev.ryanhcode.sable.render.dynamic_shade;

public final class SableDynamicDirectionalShading {
    public static boolean enabled;

    public static boolean isEnabled() { return enabled; }
}
