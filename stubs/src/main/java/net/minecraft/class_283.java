// Stand-in for the game's post effect pass: its shader and the uniform buffers it binds by name.
package net.minecraft;

import com.mojang.blaze3d.buffers.GpuBuffer;

import java.util.HashMap;
import java.util.Map;

public class class_283 {
    public final String name;
    private final Map<String, GpuBuffer> field_60123 = new HashMap<>();

    public class_283(String name) { this.name = name; }

    public Map<String, GpuBuffer> uniforms() { return field_60123; }
}
