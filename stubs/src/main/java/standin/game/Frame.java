// What the stand-in game drew in the last frame: the draw list and the GPU buffers written.
package standin.game;

import com.mojang.blaze3d.buffers.GpuBuffer;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class Frame {
    public static final List<String> draws = new ArrayList<>();
    public static final Set<GpuBuffer> written = new LinkedHashSet<>();

    public static void begin() {
        draws.clear();
        written.clear();
    }
}
