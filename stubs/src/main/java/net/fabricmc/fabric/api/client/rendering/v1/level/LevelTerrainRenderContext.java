// Stand-in for Fabric API's terrain render context.
package net.fabricmc.fabric.api.client.rendering.v1.level;

import net.minecraft.client.renderer.state.LevelRenderState;

public interface LevelTerrainRenderContext {
    LevelRenderState levelState();
}
