package net.obnofen.mc2.mc2_interactivefoliage.gpu;

import com.github.razorplay01.sway.api.SwayAPI;

import net.minecraft.class_1920;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.world.level.block.state.BlockState;
import net.obnofen.mc2.mc2_interactivefoliage.FoliageSettings;

/** Decides which foliage the chunk meshes leave out because the GPU draws it. */
public final class GpuFoliageSplit {
	private GpuFoliageSplit() {
	}

	/** Whether the state being meshed is the one the level holds there, and Sway sways it. */
	public static boolean isFoliageAt(class_1920 level, class_2338 pos, class_2680 state) {
		return level.method_8320(pos) == state && state instanceof BlockState block
				&& SwayAPI.isInteractive(block.getBlock());
	}

	/** Whether the GPU foliage is on and the renderer has taken the section holding pos. */
	public static boolean leaveToGpu(class_1920 level, class_2338 pos) {
		return FoliageSettings.get().gpuFoliage
				&& GpuFoliageRenderer.owns(pos.method_10263() >> 4, pos.method_10264() >> 4, pos.method_10260() >> 4);
	}

	/** Called once a section's new mesh is in use; its foliage changes hands then. */
	public static void onChunkMeshSwapped(int sectionX, int sectionY, int sectionZ) {
		GpuFoliageRenderer.meshSwapped(sectionX, sectionY, sectionZ);
	}
}
