package net.obnofen.mc2.mc2_interactivefoliage.platform.fabric;

import com.github.razorplay01.sway.api.SwayAPI;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientChunkEvents;
import net.fabricmc.fabric.api.client.model.loading.v1.ModelLoadingPlugin;
import net.fabricmc.fabric.api.client.model.loading.v1.ModelModifier;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelTerrainRenderContext;
import net.obnofen.mc2.mc2_interactivefoliage.gpu.GpuFoliageModel;
import net.obnofen.mc2.mc2_interactivefoliage.gpu.GpuFoliageRenderer;

/**
 * Registers the GPU-driven foliage renderer on Fabric.
 *
 * <ul>
 *   <li>A {@link ModelModifier} swaps the baked model of interactive blocks for {@link GpuFoliageModel}.</li>
 *   <li>An {@code AFTER_OPAQUE_TERRAIN} event hands the level render state to the renderer.</li>
 *   <li>Chunk load/unload keep the renderer's per-chunk block discovery in sync.</li>
 * </ul>
 */
public final class FabricFoliageHooks {

    private FabricFoliageHooks() {
    }

    @SuppressWarnings("UnstableApiUsage")
    public static void register() {
        // WRAP_LAST_PHASE wraps after other model modifiers, so GpuFoliageModel wraps the final
        // baked model; non-interactive blocks keep theirs unchanged.
        ModelLoadingPlugin.register(context ->
                context.modifyBlockModelAfterBake().register(ModelModifier.WRAP_LAST_PHASE, (model, settings) ->
                        SwayAPI.isInteractive(settings.state().getBlock()) ? new GpuFoliageModel(model) : model));

        // Runs every frame once opaque terrain is drawn, handing the renderer that frame's level
        // state.
        LevelRenderEvents.AFTER_OPAQUE_TERRAIN.register((LevelTerrainRenderContext context) ->
                GpuFoliageRenderer.draw(context.levelState()));

        // Load and unload are paired so per-chunk discovery follows the chunks the client holds.
        ClientChunkEvents.CHUNK_LOAD.register(GpuFoliageRenderer::discoverChunk);
        ClientChunkEvents.CHUNK_UNLOAD.register(GpuFoliageRenderer::forgetChunk);
    }
}
