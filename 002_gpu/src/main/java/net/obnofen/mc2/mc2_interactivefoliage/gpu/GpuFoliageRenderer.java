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
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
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
import net.obnofen.mc2.mc2_interactivefoliage.ModTemplate;
import net.vulkanmod.render.VBO;

import org.joml.Matrix3d;
import org.joml.Matrix4f;
import org.joml.Quaterniond;
import org.joml.Vector3d;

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
	/** VulkanMod's vertex format: the attribute names in location order; its vertices hold the normal after UV2. */
	private static final List<String> VULKAN_FORMAT = List.of("Position", "Color", "UV0", "UV2", "Normal", "SwayCell",
			"SwayWeights");
	/**
	 * The cells for VulkanMod in the layout of VulkanFoliageShader.cellFields: count, bounds, 128 positions, 128
	 * pushes.
	 */
	private static final ByteBuffer VULKAN_CELLS =
			ByteBuffer.allocateDirect(48 + VulkanFoliageShader.CELL_MATRICES * 128)
			.order(ByteOrder.nativeOrder());
	/** Under VulkanMod, the sections whose mesh in use leaves their foliage to the GPU. */
	private static final Set<List<Integer>> SWAPPED = new HashSet<>();
	/** Beryl's FoliageSway block: two floats, then the sway edge and the weather. */
	private static final int BERYL_SWAY_BYTES = 48;
	/** The light map Beryl's foliage pipelines sample; the stand-in game keeps none of its own. */
	private static final GpuTextureView LIGHT_MAP = new GpuTextureView("lightmap");
	private static RenderPipeline pipeline;
	/** The state of this frame's foliage draw, taken by the Polytone shadow draw that follows it. */
	private static LevelRenderState drawn;

	static final class_2960 SUB_LEVEL_PIPELINE = class_2960.method_60655("mc2_interactivefoliage", "foliage_sublevel");
	/** The uniforms sublevel.glsl reads, declared ahead of the sway in the sub-level vertex text. */
	private static final String SUB_LEVEL_BLOCK =
			"layout(std140) uniform FoliageSubLevel {\n    mat3 mc2_SubLevelOrientation;\n"
			+ "    vec4 mc2_SubLevelPosition;\n    vec4 mc2_SubLevelRotationPoint;\n};\n\n";
	/** Chunks once found in Sable's plot grid: a Sable that stops answering keeps them there. */
	private static final Set<Long> PLOT = new HashSet<>();
	/** Plot chunks drawn here at their sub-level's pose. */
	private static final Set<Long> LEVELLED = new HashSet<>();
	private static RenderPipeline subLevelPipeline;
	private static boolean subLevelShaded;

	private GpuFoliageRenderer() {
	}

	/** Whether the renderer has taken the section, so its foliage is drawn here. */
	static boolean owns(int sectionX, int sectionY, int sectionZ) {
		// A failed VulkanMod route leaves all foliage to the chunk meshes.
		if (VulkanBridge.keepsRendererOut() && VulkanLegacyDraw.failed()) return false;
		long key = class_1937.chunkKey(sectionX, sectionZ);
		// A plot chunk without a sub-level to draw at is left to Sable's own meshes.
		return CHUNKS.contains(key)
				&& (!inPlot(key) || posed(key, new Vector3d(), new Quaterniond(), new Vector3d()) != null);
	}

	private static boolean inPlot(long key) {
		if (SableBridge.inPlot((int) (key >> 32), (int) key)) PLOT.add(key);
		return PLOT.contains(key);
	}

	/** The chunk's sub-level with its pose put into the given objects, or null when there is none to draw at. */
	private static Object posed(long key, Vector3d position, Quaterniond orientation, Vector3d rotationPoint) {
		Object sub = SableBridge.subLevelAt((int) (key >> 32), (int) key);
		return sub != null && SableBridge.pose(sub, position, orientation, rotationPoint) ? sub : null;
	}

	/** A section's new mesh is in use. */
	static void meshSwapped(int sectionX, int sectionY, int sectionZ) {
		List<Integer> section = List.of(sectionX, sectionY, sectionZ);
		if (FoliageSettings.get().gpuFoliage && owns(sectionX, sectionY, sectionZ)) SWAPPED.add(section);
		else SWAPPED.remove(section);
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
		if (VulkanBridge.drawsChunks()) {
			if (!VulkanLegacyDraw.failed()) {
				drawVulkan(state, level);
				// Once the route fails, every mesh is rebuilt with its foliage back in.
				if (VulkanLegacyDraw.failed()) class_310.method_1551().field_1769.method_3279();
			}
			if (!VulkanLegacyDraw.failed() || VulkanBridge.keepsRendererOut()) return;
		}
		GpuDevice device = RenderSystem.getDevice();
		pipeline(device);
		drawn = state;
		class_243 camera = state.cameraPosition;
		GpuBuffer cells = interaction(level, camera);
		Matrix4f viewProj = new Matrix4f(state.projection).mul(state.modelView);
		GpuBuffer matrices = write("FoliageMatrices", 64, data -> Std140Builder.intoBuffer(data).putMat4f(viewProj));
		for (long key : CHUNKS) {
			int chunkX = (int) (key >> 32), chunkZ = (int) key;
			Vector3d position = new Vector3d(), rotationPoint = new Vector3d();
			Quaterniond orientation = new Quaterniond();
			boolean plot = inPlot(key);
			Object sub = plot ? posed(key, position, orientation, rotationPoint) : null;
			// The chunk's sections change hands when its sub-level becomes drawable or stops being so.
			if (plot && (sub == null ? LEVELLED.remove(key) : LEVELLED.add(key))) {
				for (int y = class_761.MIN_Y >> 4; y < class_761.MAX_Y >> 4; y++)
						class_310.method_1551().field_1769.markDirty(chunkX, y, chunkZ);
			}
			if (plot && sub == null) continue;
			List<class_2338> foliage = foliage(level, chunkX, chunkZ);
			if (foliage.isEmpty()) continue;
			GpuBuffer vertices = vertices(level, foliage, chunkX, chunkZ);
			GpuBuffer sway = sway(state, chunkX * 16 - camera.field_1352, -camera.field_1351,
					chunkZ * 16 - camera.field_1350);
			var target = class_310.method_1551().method_1522();
			try (RenderPass pass = device.createCommandEncoder().createRenderPass(
					() -> "foliage " + chunkX + " " + chunkZ,
					target.getColorTextureView(), target.getDepthTextureView())) {
				pass.setPipeline(sub == null ? pipeline : subLevelPipeline(device));
				pass.setUniform("FoliageMatrices", matrices);
				pass.setUniform("FoliageSway", sway);
				pass.setUniform("FoliageInteraction", cells);
				if (sub != null) {
					pass.setUniform("FoliageSubLevel", subLevel(position, orientation, rotationPoint));
					if (SableBridge.LOG) ModTemplate.LOGGER.info(
							"Sable sub-level {}: chunk {} {} at {} turned {} about {}",
							sub, chunkX, chunkZ, position, orientation, rotationPoint);
				}
				pass.setVertexBuffer(0, vertices);
				pass.draw(0, foliage.size() * 8);
			}
		}
	}

	private static RenderPipeline pipeline(GpuDevice device) {
		if (pipeline == null) {
			RenderPipeline made = RenderPipeline.builder().withLocation(PIPELINE)
					.withVertexShader(PIPELINE).withFragmentShader(PIPELINE).build();
			device.precompilePipeline(made,
					(id, type) -> type == ShaderType.VERTEX ? tinted(shaderText(true)) : shaderText(false));
			pipeline = made;
		}
		return pipeline;
	}

	/** VulkanMod's route: the foliage of each kept chunk's swapped sections as one region drawn in one run. */
	private static void drawVulkan(LevelRenderState state, class_638 level) {
		class_243 camera = state.cameraPosition;
		cells(level, camera, VulkanFoliageShader.CELL_MATRICES * 4).accept(VULKAN_CELLS.clear());
		if (drawBeryl(state, level)) return;
		if (!VulkanLegacyDraw.ready(VULKAN_FORMAT, VULKAN_FORMAT.indexOf("Normal"), VULKAN_FORMAT.indexOf("SwayCell"),
				VULKAN_CELLS)) return;
		FoliageSettings settings = FoliageSettings.get();
		double bx = Math.floor(camera.field_1352), by = Math.floor(camera.field_1351),
				bz = Math.floor(camera.field_1350);
		if (!VulkanLegacyDraw.begin(state.modelView, state.projection, (int) bx, (int) by, (int) bz,
				(float) (camera.field_1352 - bx), (float) (camera.field_1351 - by), (float) (camera.field_1350 - bz),
				state.gameTime % 24000L, settings.swayIntensity,
				settings.calmSway, SWAY_EDGE, 0, 0, 0, state.rainLevel, 0, 0, 0)) return;
		VulkanLegacyDraw.cutout(0.1f);
		for (long key : CHUNKS) {
			int chunkX = (int) (key >> 32), chunkZ = (int) key;
			List<class_2338> foliage = foliage(level, chunkX, chunkZ);
			foliage.removeIf(pos -> !SWAPPED.contains(List.of(chunkX, pos.method_10264() >> 4, chunkZ)));
			if (foliage.isEmpty()) continue;
			ByteBuffer data = ByteBuffer.allocateDirect(foliage.size() * 8 * (VERTEX_BYTES + 4))
					.order(ByteOrder.nativeOrder());
			vertices(level, foliage, chunkX, chunkZ, true).accept(data);
			VulkanLegacyDraw.region(new VulkanRegion(data.flip()), (float) (chunkX * 16 - camera.field_1352),
					(float) -camera.field_1351, (float) (chunkZ * 16 - camera.field_1350), foliage.size() * 8);
			VulkanLegacyDraw.run(0, foliage.size() * 12);
		}
		VulkanLegacyDraw.end(state.modelView, state.projection);
	}

	/** Beryl's route, when Beryl takes the foliage pipelines (the sub-level one too): each kept chunk's swapped
	 *  sections drawn through them. */
	private static boolean drawBeryl(LevelRenderState state, class_638 level) {
		GpuDevice device = RenderSystem.getDevice();
		if (!BerylBridge.light(VULKAN_FORMAT, VULKAN_FORMAT.indexOf("Normal"), VULKAN_FORMAT.indexOf("SwayCell"),
				BERYL_SWAY_BYTES, VULKAN_CELLS.capacity(), pipeline(device), subLevelPipeline(device))) return false;
		FoliageSettings settings = FoliageSettings.get();
		class_243 camera = state.cameraPosition;
		double bx = Math.floor(camera.field_1352), by = Math.floor(camera.field_1351),
				bz = Math.floor(camera.field_1350);
		GpuBuffer globals = write("MC2Globals", BerylFoliageShader.GLOBALS_SIZE, data -> Std140Builder.intoBuffer(data)
				.putInt((int) bx).putInt((int) by).putInt((int) bz)
				.putVec4((float) (camera.field_1352 - bx), (float) (camera.field_1351 - by),
						(float) (camera.field_1350 - bz), 0)
				.putFloat(class_310.WIDTH).putFloat(class_310.HEIGHT).putFloat(0).putFloat(state.gameTime % 24000L)
				.putInt(0).putInt(0));
		GpuBuffer sway = write("FoliageSway", BERYL_SWAY_BYTES, data -> Std140Builder.intoBuffer(data)
				.putFloat(settings.swayIntensity)
				.putFloat(settings.calmSway).putVec4(SWAY_EDGE, 0, 0, 0).putVec4(state.rainLevel, 0, 0, 0));
		// drawVulkan has just filled VULKAN_CELLS with this frame's cells.
		GpuBuffer cells = write("FoliageInteraction", VULKAN_CELLS.capacity(),
				data -> data.put(VULKAN_CELLS.duplicate().clear()));
		var target = class_310.method_1551().method_1522();
		for (long key : CHUNKS) {
			int chunkX = (int) (key >> 32), chunkZ = (int) key;
			List<class_2338> foliage = foliage(level, chunkX, chunkZ);
			foliage.removeIf(pos -> !SWAPPED.contains(List.of(chunkX, pos.method_10264() >> 4, chunkZ)));
			if (foliage.isEmpty()) continue;
			float x = (float) (chunkX * 16 - camera.field_1352), z = (float) (chunkZ * 16 - camera.field_1350);
			GpuBuffer region = write("MC2Region", BerylFoliageShader.REGION_SIZE, data -> Std140Builder.intoBuffer(data)
					.putMat4f(state.modelView).putVec4(1, 1, 1, 1).putVec4(x, (float) -camera.field_1351, z, 0)
					.putMat4f(new Matrix4f()));
			try (RenderPass pass = device.createCommandEncoder().createRenderPass(
					() -> "foliage beryl " + chunkX + " " + chunkZ,
					target.getColorTextureView(), target.getDepthTextureView())) {
				pass.setPipeline(pipeline);
				pass.setUniform(BerylBridge.REGION, region);
				pass.setUniform(BerylBridge.globals(), globals);
				pass.setUniform(BerylBridge.sway(), sway);
				pass.setUniform(BerylBridge.interaction(), cells);
				pass.bindSampler(BerylBridge.lightTexture(), LIGHT_MAP);
				pass.setVertexBuffer(0, write("FoliageVertices", foliage.size() * 8 * (VERTEX_BYTES + 4),
						vertices(level, foliage, chunkX, chunkZ, true)));
				pass.draw(0, foliage.size() * 8);
			}
		}
		return true;
	}

	/** A vertex buffer with VulkanMod's VBO behind it, as VulkanMod gives one; loaded on its route only. */
	private static final class VulkanRegion {
		private final VBO vbo;

		VulkanRegion(ByteBuffer vertices) {
			vbo = new VBO(vertices);
		}
	}

	/** The sub-level pipeline, made anew when Sable's shading is switched. */
	private static RenderPipeline subLevelPipeline(GpuDevice device) {
		boolean shaded = SableBridge.shadesByFacing();
		if (subLevelPipeline == null || shaded != subLevelShaded) {
			RenderPipeline made = RenderPipeline.builder().withLocation(SUB_LEVEL_PIPELINE)
					.withVertexShader(SUB_LEVEL_PIPELINE).withFragmentShader(PIPELINE).build();
			device.precompilePipeline(made,
					(id, type) -> type == ShaderType.VERTEX ? subLevelText(shaded) : shaderText(false));
			subLevelPipeline = made;
			subLevelShaded = shaded;
		}
		return subLevelPipeline;
	}

	/** The foliage vertex text with the sub-level's uniforms, its sway and the position bent to its pose. */
	static String subLevelText(boolean shaded) {
		return read("core/foliage.vsh")
				.replaceFirst("mc2_sway\\((Position[^,]*),[^;]*\\)",
						SubLevelFoliageShader.BEND_OPEN + "$1" + SubLevelFoliageShader.BEND_CLOSE)
				.replace("#moj_import <mc2_interactivefoliage:sway.glsl>", SUB_LEVEL_BLOCK
						+ SubLevelFoliageShader.withSway(read("include/sway.glsl"), shaded));
	}

	/**
	 * The FoliageSubLevel block: the orientation from the level into the sub-level, then the pose's position and
	 * rotation point.
	 */
	private static GpuBuffer subLevel(Vector3d position, Quaterniond orientation, Vector3d rotationPoint) {
		double[] m = new Matrix3d().rotation(orientation).transpose().get(new double[9]);
		return write("FoliageSubLevel", 80, data -> Std140Builder.intoBuffer(data)
				.putVec4((float) m[0], (float) m[1], (float) m[2], 0)
				.putVec4((float) m[3], (float) m[4], (float) m[5], 0)
				.putVec4((float) m[6], (float) m[7], (float) m[8], 0)
				.putVec4((float) position.x, (float) position.y, (float) position.z, 0)
				.putVec4((float) rotationPoint.x, (float) rotationPoint.y, (float) rotationPoint.z, 0));
	}

	/** Draws the kept foliage into Polytone's shadow map with its matrix, swayed as in this frame's draw. */
	public static void drawPolytoneShadow(Matrix4f projView, GpuTextureView color, GpuTextureView depth) {
		class_638 level = class_310.method_1551().field_1687;
		LevelRenderState state = drawn;
		drawn = null;
		if (state == null || level == null) return;
		class_243 camera = state.cameraPosition;
		GpuBuffer cells = interaction(level, camera);
		GpuBuffer matrices = write("FoliageShadowMatrices", 64, data -> Std140Builder.intoBuffer(data)
				.putMat4f(projView));
		for (long key : CHUNKS) {
			int chunkX = (int) (key >> 32), chunkZ = (int) key;
			List<class_2338> foliage = foliage(level, chunkX, chunkZ);
			if (foliage.isEmpty()) continue;
			GpuBuffer sway = sway(state, chunkX * 16 - camera.field_1352, -camera.field_1351,
					chunkZ * 16 - camera.field_1350);
			try (RenderPass pass = RenderSystem.getDevice().createCommandEncoder().createRenderPass(
					() -> "foliage shadow " + chunkX + " " + chunkZ, color, depth)) {
				pass.setPipeline(pipeline);
				pass.setUniform("FoliageMatrices", matrices);
				pass.setUniform("FoliageSway", sway);
				pass.setUniform("FoliageInteraction", cells);
				pass.setVertexBuffer(0, vertices(level, foliage, chunkX, chunkZ));
				pass.draw(0, foliage.size() * 8);
			}
		}
	}

	/** The vertex text with Polytone's coloured light once Polytone has patched the game's terrain shader; the
	 *  globals block is handed over with its line end, so the aliases put after it start a line. */
	private static String tinted(String vertex) {
		int globals = vertex.indexOf("layout(std140) uniform Globals");
		return PolytoneColoredLight.tintSodiumVertex(vertex, class_310.method_1551().method_62887().terrainVertex(),
				vertex.substring(globals, vertex.indexOf("};\n", globals) + 3));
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
		return write("FoliageVertices", foliage.size() * 8 * VERTEX_BYTES,
				vertices(level, foliage, chunkX, chunkZ, false));
	}

	/** The vertices; with normal, VulkanMod's format's normal (up) after UV2. */
	private static Consumer<ByteBuffer> vertices(class_638 level, List<class_2338> foliage, int chunkX, int chunkZ,
			boolean normal) {
		return data -> {
			float[][] corners = {{0, 0}, {1, 1}, {1, 1}, {0, 0}, {1, 0}, {0, 1}, {0, 1}, {1, 0}};
			int colour = BerylBridge.straightensColours() ? BerylBridge.beforeStraightening(0xFF30AE59) : 0xFF30AE59;
			for (class_2338 pos : foliage) {
				class_2680 state = level.method_8320(pos);
				// The light's low byte is its value; Beryl's block id goes above it.
				int light = 0x00F000F0 | BerylBridge.materialBits(state);
				float height = (float) state.method_26218(level, pos).method_1105(class_2350.class_2351.field_11052);
				float x = pos.method_10263() - chunkX * 16, z = pos.method_10260() - chunkZ * 16;
				int cell = (int) x + (int) z * 16 + (pos.method_10264() & 15) * 256;
				for (int i = 0; i < 8; i++) {
					float top = (i % 4 == 1 || i % 4 == 2) ? 1 : 0;
					data.putFloat(x + corners[i][0]).putFloat(pos.method_10264() + top * height)
							.putFloat(z + corners[i][1]);
					data.putInt(colour).putFloat(corners[i][0]).putFloat(1 - top).putInt(light);
					if (normal) data.putInt(0x7F00);
					data.putFloat(cell).putFloat(top);
				}
			}
		};
	}

	/** The sway block: its fields in the order of VulkanFoliageShader.SWAY_FIELDS. */
	private static GpuBuffer sway(LevelRenderState state, double regionX, double regionY, double regionZ) {
		FoliageSettings settings = FoliageSettings.get();
		class_243 camera = state.cameraPosition;
		double bx = Math.floor(camera.field_1352), by = Math.floor(camera.field_1351),
				bz = Math.floor(camera.field_1350);
		return write("FoliageSway", 96, data -> Std140Builder.intoBuffer(data)
				.putVec4((float) regionX, (float) regionY, (float) regionZ, 0)
				.putVec4((float) bx, (float) by, (float) bz, 0)
				.putVec4((float) (camera.field_1352 - bx), (float) (camera.field_1351 - by),
						(float) (camera.field_1350 - bz), 0)
				.putVec4(SWAY_EDGE, 0, 0, 0)
				.putVec4(state.rainLevel, 0, 0, 0)
				.putFloat(state.gameTime % 24000L)
				.putFloat(settings.swayIntensity)
				.putFloat(settings.calmSway));
	}

	/** The cells of the entities near the camera: position and reach, and push strength. */
	private static GpuBuffer interaction(class_638 level, class_243 camera) {
		return write("FoliageInteraction", 48 + MAX_CELLS * 32, cells(level, camera, MAX_CELLS));
	}

	/** The cells with room for capacity of them: the count, the bounds, each position, then each push. */
	private static Consumer<ByteBuffer> cells(class_638 level, class_243 camera, int capacity) {
		List<class_1297> near = new ArrayList<>();
		List<class_1297> all = new ArrayList<>(level.entities);
		all.add(class_310.method_1551().field_1724);
		for (class_1297 entity : all) {
			if (near.size() < MAX_CELLS && entity.method_19538().method_1022(camera) <= CELL_RANGE) near.add(entity);
		}
		return data -> {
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
			b.putVec4((float) min[0], (float) min[1], (float) min[2], 0)
					.putVec4((float) max[0], (float) max[1], (float) max[2], 0);
			for (int i = 0; i < capacity; i++) {
				if (i < near.size()) {
					class_243 p = near.get(i).method_19538();
					float reach = (float) (near.get(i).method_5829().field_1320
							- near.get(i).method_5829().field_1323) + 0.5f;
					b.putVec4((float) p.field_1352, (float) p.field_1351, (float) p.field_1350, reach);
				} else {
					b.putVec4(0, 0, 0, 0);
				}
			}
			for (int i = 0; i < capacity; i++) b.putVec4(0, 0, 0, i < near.size() ? 1 : 0);
		};
	}

	private static GpuBuffer write(String label, int size, Consumer<ByteBuffer> fill) {
		GpuBuffer buffer = RenderSystem.getDevice().createBuffer(() -> label, GpuBuffer.USAGE_MAP_WRITE, size);
		try (GpuBuffer.MappedView view = RenderSystem.getDevice().createCommandEncoder()
				.mapBuffer(buffer, false, true)) {
			fill.accept(view.data());
		}
		return buffer;
	}

	/** The pipeline's vertex text, with the sway include in place, or its fragment text. */
	static String shaderText(boolean vertex) {
		String text = read("core/foliage." + (vertex ? "vsh" : "fsh"));
		return vertex ? text.replace("#moj_import <mc2_interactivefoliage:sway.glsl>", read("include/sway.glsl"))
				: text;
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
