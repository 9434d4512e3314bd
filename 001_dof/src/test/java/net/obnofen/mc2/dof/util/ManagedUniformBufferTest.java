/*
 * Tests drive one 48-byte buffer with a chain object and a HashMap as the pass's custom uniforms.
 * The fields are made anew for each test, so neither test sees the other's buffer.
 */
package net.obnofen.mc2.dof.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.buffers.GpuBuffer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_279;
import net.minecraft.class_2960;

import org.junit.jupiter.api.Test;

/** The buffer's life: kept per chain, made again for a new chain, and the closed-buffer path. */
class ManagedUniformBufferTest {

    private final class_279 chain = new class_279(class_2960.method_60655("dof", "dof_gaussian"), List.of());
    private final Map<String, GpuBuffer> uniforms = new HashMap<>();
    private final ManagedUniformBuffer ubo = new ManagedUniformBuffer("DofParamsUniforms", 48);

    @Test
    void aClosedBufferIsResetAndMadeAgain() {
        GpuBuffer first = ubo.get(chain, uniforms);
        assertSame(first, ubo.get(chain, uniforms));
        assertSame(first, uniforms.get("DofParamsUniforms"));
        // An open buffer's failure is not the closed-buffer path.
        assertFalse(ubo.resetIfClosed(new IllegalStateException()));
        // Closing the buffer from outside is what turns resetIfClosed true.
        first.close();
        assertTrue(ubo.resetIfClosed(new IllegalStateException()));
        // The new buffer replaces the old one under the same name in the map.
        GpuBuffer second = ubo.get(chain, uniforms);
        assertNotSame(first, second);
        assertSame(second, uniforms.get("DofParamsUniforms"));
    }

    @Test
    void aNewChainGetsANewBufferAndResetClosesIt() {
        GpuBuffer first = ubo.get(chain, uniforms);
        // Chains are compared by identity, so a chain built with the same id still counts as new.
        GpuBuffer second = ubo.get(new class_279(class_2960.method_60655("dof", "dof_gaussian"), List.of()), uniforms);
        assertNotSame(first, second);
        // get leaves the first buffer open for its old chain; reset closes only the current one.
        ubo.reset();
        assertTrue(second.isClosed());
    }
}
