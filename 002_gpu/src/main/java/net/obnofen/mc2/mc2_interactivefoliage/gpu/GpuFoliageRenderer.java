package net.obnofen.mc2.mc2_interactivefoliage.gpu;

import com.github.razorplay01.sway.api.SwayAPI;
import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.Std140Builder;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.shaders.ShaderType;
import com.mojang.blaze3d.systems.GpuDevice;
import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.GpuTextureView;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2818;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_638;
import net.minecraft.class_761;
import net.minecraft.client.renderer.state.LevelRenderState;
import net.minecraft.world.level.block.state.BlockState;
import net.obnofen.mc2.mc2_interactivefoliage.FoliageSettings;

import org.joml.Matrix4f;

/**
 * A plain stand-in for the GPU foliage renderer: a renderer is not rebuilt here. It keeps the
 * foliage of each loaded chunk, builds plain vertex data for it each frame (a crossed pair of quads
 * per block, with SwayCell and SwayWeights) and the interaction cells of the entities near the
 * camera, fills the sway uniforms from the settings, game time and weather, and draws each chunk
 * through Blaze3D with a pipeline compiled from its shader text.
 */
public final class GpuFoliageRenderer {
	static final class_2960 PIPELINE = class_2960.method_60655("mc2_interactivefoliage", "foliage");
	/** Cells in the FoliageInteraction block; the shaders' MC2_MAX_CELLS. */
	static final int MAX_CELLS = 16;
	/** Entities farther than this from the camera push nothing. */
	private static final double CELL_RANGE = 16.0;
	/** Position, colour, UV0, UV2, SwayCell, SwayWeights. */
	private static final int VERTEX_BYTES = 36;
	private static final float SWAY_EDGE = 64.0f;

	private static final Set<Long> CHUNKS = new LinkedHashSet<>();
	private static RenderPipeline pipeline;

	private GpuFoliageRenderer() {
	}

	/** Whether the renderer has taken the section, so its foliage is drawn here. */
	static boolean owns(int sectionX, int sectionY, int sectionZ) {
		return CHUNKS.contains(class_1937.chunkKey(sectionX, sectionZ));
	}

	/** A section's new mesh is in use. */
	static void meshSwapped(int sectionX, int sectionY, int sectionZ) {
	}

	/** Keeps the chunk's foliage and has its meshes rebuilt without it. */
	public static void discoverChunk(class_638 level, class_2818 chunk) {
		int x = chunk.method_12004().field_9181(), z = chunk.method_12004().field_9180();
		CHUNKS.add(class_1937.chunkKey(x, z));
		for (int y = class_761.MIN_Y >> 4; y < class_761.MAX_Y >> 4; y++) {
			class_310.method_1551().field_1769.markDirty(x, y, z);
		}
	}

	public static void forgetChunk(class_638 level, class_2818 chunk) {
		CHUNKS.remove(class_1937.chunkKey(chunk.method_12004().field_9181(), chunk.method_12004().field_9180()));
	}

	/** Draws the foliage of every kept chunk; runs once opaque terrain is drawn. */
	public static void draw(LevelRenderState state) {
		class_638 level = class_310.method_1551().field_1687;
		if (!FoliageSettings.get().gpuFoliage || level == null) return;
		GpuDevice device = RenderSystem.getDevice();
		if (pipeline == null) {
			RenderPipeline made = RenderPipeline.builder().withLocation(PIPELINE)
					.withVertexShader(PIPELINE).withFragmentShader(PIPELINE).build();
			device.precompilePipeline(made, (id, type) -> shaderText(type == ShaderType.VERTEX));
			pipeline = made;
		}
		class_243 camera = state.cameraPosition;
		GpuBuffer cells = interaction(level, camera);
		Matrix4f viewProj = new Matrix4f(state.projection).mul(state.modelView);
		GpuBuffer matrices = write("FoliageMatrices", 64, data -> Std140Builder.intoBuffer(data).putMat4f(viewProj));
		for (long key : CHUNKS) {
			int chunkX = (int) (key >> 32), chunkZ = (int) key;
			List<class_2338> foliage = foliage(level, chunkX, chunkZ);
			if (foliage.isEmpty()) continue;
			GpuBuffer vertices = vertices(level, foliage, chunkX, chunkZ);
			GpuBuffer sway = sway(state, chunkX * 16 - camera.field_1352, -camera.field_1351, chunkZ * 16 - camera.field_1350);
			var target = class_310.method_1551().method_1522();
			try (RenderPass pass = device.createCommandEncoder().createRenderPass(() -> "foliage " + chunkX + " " + chunkZ,
					target.getColorTextureView(), target.getDepthTextureView())) {
				pass.setPipeline(pipeline);
				pass.setUniform("FoliageMatrices", matrices);
				pass.setUniform("FoliageSway", sway);
				pass.setUniform("FoliageInteraction", cells);
				pass.setVertexBuffer(0, vertices);
				pass.draw(0, foliage.size() * 8);
			}
		}
	}

	/** Draws the kept foliage into Polytone's shadow map; added with the Polytone route. */
	public static void drawPolytoneShadow(Matrix4f projView, GpuTextureView color, GpuTextureView depth) {
	}

	private static List<class_2338> foliage(class_638 level, int chunkX, int chunkZ) {
		List<class_2338> found = new ArrayList<>();
		for (int y = class_761.MIN_Y; y < class_761.MAX_Y; y++) {
			for (int x = 0; x < 16; x++) {
				for (int z = 0; z < 16; z++) {
					class_2338 pos = new class_2338(chunkX * 16 + x, y, chunkZ * 16 + z);
					class_2680 state = level.method_8320(pos);
					if (state instanceof BlockState block && SwayAPI.isInteractive(block.getBlock())) found.add(pos);
				}
			}
		}
		return found;
	}

	/** Two crossed quads a block, from the chunk's origin; the top corners sway fully. */
	private static GpuBuffer vertices(class_638 level, List<class_2338> foliage, int chunkX, int chunkZ) {
		return write("FoliageVertices", foliage.size() * 8 * VERTEX_BYTES, data -> {
			float[][] corners = {{0, 0}, {1, 1}, {1, 1}, {0, 0}, {1, 0}, {0, 1}, {0, 1}, {1, 0}};
			for (class_2338 pos : foliage) {
				float height = (float) level.method_8320(pos).method_26218(level, pos).method_1105(class_2350.class_2351.field_11052);
				float x = pos.method_10263() - chunkX * 16, z = pos.method_10260() - chunkZ * 16;
				int cell = (int) x + (int) z * 16 + (pos.method_10264() & 15) * 256;
				for (int i = 0; i < 8; i++) {
					float top = (i % 4 == 1 || i % 4 == 2) ? 1 : 0;
					data.putFloat(x + corners[i][0]).putFloat(pos.method_10264() + top * height).putFloat(z + corners[i][1]);
					data.putInt(0xFF30AE59).putFloat(corners[i][0]).putFloat(1 - top).putInt(0x00F000F0);
					data.putFloat(cell).putFloat(top);
				}
			}
		});
	}

	/** The sway block: its fields in the order of VulkanFoliageShader.SWAY_FIELDS. */
	private static GpuBuffer sway(LevelRenderState state, double regionX, double regionY, double regionZ) {
		FoliageSettings settings = FoliageSettings.get();
		class_243 camera = state.cameraPosition;
		double bx = Math.floor(camera.field_1352), by = Math.floor(camera.field_1351), bz = Math.floor(camera.field_1350);
		return write("FoliageSway", 96, data -> Std140Builder.intoBuffer(data)
				.putVec4((float) regionX, (float) regionY, (float) regionZ, 0)
				.putVec4((float) bx, (float) by, (float) bz, 0)
				.putVec4((float) (camera.field_1352 - bx), (float) (camera.field_1351 - by), (float) (camera.field_1350 - bz), 0)
				.putVec4(SWAY_EDGE, 0, 0, 0)
				.putVec4(state.rainLevel, 0, 0, 0)
				.putFloat(state.gameTime % 24000L)
				.putFloat(settings.swayIntensity)
				.putFloat(settings.calmSway));
	}

	/** The cells of the entities near the camera: position and reach, and push strength. */
	private static GpuBuffer interaction(class_638 level, class_243 camera) {
		List<class_1297> near = new ArrayList<>();
		List<class_1297> all = new ArrayList<>(level.entities);
		all.add(class_310.method_1551().field_1724);
		for (class_1297 entity : all) {
			if (near.size() < MAX_CELLS && entity.method_19538().method_1022(camera) <= CELL_RANGE) near.add(entity);
		}
		return write("FoliageInteraction", 48 + MAX_CELLS * 32, data -> {
			Std140Builder b = Std140Builder.intoBuffer(data).putInt(near.size());
			double[] min = {Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE};
			double[] max = {-Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
			for (class_1297 entity : near) {
				class_243 p = entity.method_19538();
				double[] at = {p.field_1352, p.field_1351, p.field_1350};
				for (int i = 0; i < 3; i++) {
					min[i] = Math.min(min[i], at[i]);
					max[i] = Math.max(max[i], at[i]);
				}
			}
			if (near.isEmpty()) min = max = new double[3];
			b.putVec4((float) min[0], (float) min[1], (float) min[2], 0).putVec4((float) max[0], (float) max[1], (float) max[2], 0);
			for (int i = 0; i < MAX_CELLS; i++) {
				if (i < near.size()) {
					class_243 p = near.get(i).method_19538();
					float reach = (float) (near.get(i).method_5829().field_1320 - near.get(i).method_5829().field_1323) + 0.5f;
					b.putVec4((float) p.field_1352, (float) p.field_1351, (float) p.field_1350, reach);
				} else {
					b.putVec4(0, 0, 0, 0);
				}
			}
			for (int i = 0; i < MAX_CELLS; i++) b.putVec4(0, 0, 0, i < near.size() ? 1 : 0);
		});
	}

	private static GpuBuffer write(String label, int size, Consumer<ByteBuffer> fill) {
		GpuBuffer buffer = RenderSystem.getDevice().createBuffer(() -> label, GpuBuffer.USAGE_MAP_WRITE, size);
		try (GpuBuffer.MappedView view = RenderSystem.getDevice().createCommandEncoder().mapBuffer(buffer, false, true)) {
			fill.accept(view.data());
		}
		return buffer;
	}

	/** The pipeline's vertex text, with the sway include in place, or its fragment text. */
	static String shaderText(boolean vertex) {
		String text = read("core/foliage." + (vertex ? "vsh" : "fsh"));
		return vertex ? text.replace("#moj_import <mc2_interactivefoliage:sway.glsl>", read("include/sway.glsl")) : text;
	}

	private static String read(String name) {
		String path = "/assets/mc2_interactivefoliage/shaders/" + name;
		try (InputStream in = GpuFoliageRenderer.class.getResourceAsStream(path)) {
			if (in == null) throw new IOException("Missing " + path);
			return new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("\r\n", "\n");
		} catch (IOException cause) {
			throw new UncheckedIOException(cause);
		}
	}
}
