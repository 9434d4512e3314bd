// Stand-in for Polytone's shadow pass: it draws the shadow casters into the shadow map each frame.
package net.mehvahdjukaar.polytone.content.shaders.shadow;

import com.mojang.blaze3d.buffers.GpuBufferSlice;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;

import org.joml.Matrix4f;

import standin.game.Frame;

public final class ShadowCasterRenderer {
    public static void render(Minecraft mc, ClientLevel level, Camera camera, float partialTick, ShadowMap map,
                              ShadowMapSettings settings, Matrix4f camViewProj, GpuBufferSlice fog) {
        if (settings.renderEntities()) {
            Frame.draws.add("polytone shadow: " + level.entities.size() + " entities into " + map.colorTextureView().label());
        }
    }
}
