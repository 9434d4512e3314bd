/*
 * Forwards block quad emission to the wrapped model, except where both GpuFoliageSplit checks
 * accept the position; then it emits nothing.
 */
package net.obnofen.mc2.mc2_interactivefoliage.gpu;

import java.util.function.Supplier;

import net.fabricmc.fabric.api.renderer.v1.model.ForwardingBakedModel;
import net.fabricmc.fabric.api.renderer.v1.render.RenderContext;
import net.minecraft.class_1087;
import net.minecraft.class_1920;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_5819;

/** Wraps a block model and skips emitting quads for foliage that the GPU draws instead. */
public final class GpuFoliageModel extends ForwardingBakedModel {
	public GpuFoliageModel(class_1087 wrapped) {
		this.wrapped = wrapped;
	}

	/**
	 * Returning false makes the Fabric renderer call emitBlockQuads instead of the vanilla quad
	 * path, so the skip check below runs.
	 */
	@Override
	public boolean isVanillaAdapter() {
		return false;
	}

	@Override
	public void emitBlockQuads(class_1920 level, class_2680 state, class_2338 pos,
			Supplier<class_5819> randomSupplier, RenderContext context) {
		// leaveToGpu is only consulted for positions that isFoliageAt accepts.
		if (GpuFoliageSplit.isFoliageAt(level, pos, state) && GpuFoliageSplit.leaveToGpu(level, pos)) return;
		super.emitBlockQuads(level, state, pos, randomSupplier, context);
	}
}
