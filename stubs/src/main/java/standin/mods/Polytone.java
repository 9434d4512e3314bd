// Stand-in for Polytone's client start: its patcher edits the terrain shader; its shadow pass runs each frame.
package standin.mods;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.mehvahdjukaar.polytone.content.shaders.light.LightShaderPatcher;
import net.mehvahdjukaar.polytone.content.shaders.shadow.ShadowCasterRenderer;
import net.mehvahdjukaar.polytone.content.shaders.shadow.ShadowMap;
import net.mehvahdjukaar.polytone.content.shaders.shadow.ShadowMapSettings;
import net.minecraft.class_10151;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;

import org.joml.Matrix4f;

public final class Polytone {
    public static void start() {
        class_10151.TERRAIN_PATCHES.add(LightShaderPatcher::patchSodiumChunkShader);
        ShadowMap map = Boolean.getBoolean("polytone.noDepth") ? new ShadowMap() : new ShadowMap.WithDepth();
        ShadowMapSettings settings = new ShadowMapSettings(true);
        LevelRenderEvents.END_MAIN.register(context -> {
            Minecraft mc = Minecraft.getInstance();
            // The stand-in's END_MAIN hands no matrices and has no fog; the shadow pass uses neither.
            ShadowCasterRenderer.render(mc, (ClientLevel) mc.field_1687, (Camera) mc.field_1773.method_19418(), 0,
                    map, settings, new Matrix4f(), null);
        });
    }
}
