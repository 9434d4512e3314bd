// Stand-in for the game's post effect chain: running it records each pass and its uniform
// buffers in the frame's draw list.
package net.minecraft;

import com.mojang.blaze3d.buffers.GpuBuffer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.game.Frame;

public class class_279 {
    public final class_2960 id;
    private final List<class_283> field_1497 = new ArrayList<>();

    public class_279(class_2960 id, List<class_283> passes) {
        this.id = id;
        this.field_1497.addAll(passes);
    }

    /**
     * This stub ignores the allocator and draws nothing: each pass only adds a line to
     * Frame.draws, and a closed uniform buffer throws; the game takes its targets from the
     * allocator and renders each pass.
     */
    public void method_1258(class_276 target, class_9922 allocator) {
        for (class_283 pass : field_1497) {
            StringBuilder line = new StringBuilder("post " + id + " pass " + pass.name + " on " + target.field_1482 + "x" + target.field_1481);
            for (Map.Entry<String, GpuBuffer> u : pass.uniforms().entrySet()) {
                if (u.getValue().isClosed()) throw new IllegalStateException("Uniform buffer " + u.getKey() + " is closed");
                line.append(" uniform ").append(u.getKey());
            }
            Frame.draws.add(line.toString());
        }
    }

    public void close() {
        for (class_283 pass : field_1497) pass.uniforms().values().forEach(GpuBuffer::close);
    }
}
