/*
 * Drives the mod's placed moss features through a test server. It checks which features each biome
 * receives at each generation step, that every placed feature key loads the kind it should, and
 * what each kind needs before it lays carpets. Each scene is the 3x3 chunks around chunk 0, 0
 * grounded as plains, plus whatever blocks the test builds; place runs one feature for chunk 0, 0
 * and returns the carpet positions. Wrapped regions make chunk reads or carpet writes fail, to
 * test how features behave at those limits.
 */
package com.bratevik.mossybiomes.worldgen;

import static com.bratevik.mossybiomes.worldgen.ModWorldGeneration.BIRCH_TREE_MOSS;
import static com.bratevik.mossybiomes.worldgen.ModWorldGeneration.DENSE_TREE_MOSS;
import static com.bratevik.mossybiomes.worldgen.ModWorldGeneration.FALLEN_LOG_MOSS;
import static com.bratevik.mossybiomes.worldgen.ModWorldGeneration.FALLEN_LOG_SCAN_MOSS;
import static com.bratevik.mossybiomes.worldgen.ModWorldGeneration.FOREST_TREE_MOSS;
import static com.bratevik.mossybiomes.worldgen.ModWorldGeneration.MOSSY_COBBLESTONE_SURFACE_MOSS;
import static com.bratevik.mossybiomes.worldgen.ModWorldGeneration.NORMAL_TREE_MOSS;
import static com.bratevik.mossybiomes.worldgen.ModWorldGeneration.OLD_GROWTH_BIRCH_TREE_MOSS;
import static com.bratevik.mossybiomes.worldgen.ModWorldGeneration.STONE_SURFACE_MOSS;
import static com.bratevik.mossybiomes.worldgen.ModWorldGeneration.TAIGA_VILLAGE_ROOF_MOSS;
import static net.minecraft.world.level.levelgen.GenerationStep.Decoration.TOP_LAYER_MODIFICATION;
import static net.minecraft.world.level.levelgen.GenerationStep.Decoration.VEGETAL_DECORATION;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bratevik.mossybiomes.worldgen.MossPatchConfiguration.Kind;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ModWorldGenerationTest {
	private static MinecraftServer server;

	@BeforeAll
	static void startServer() throws IOException {
		// One server for the whole class; its biome and placed-feature registries are read by
		// every test.
		server = new MinecraftServer(0);
	}

	/**
	 * Gives the placed-feature keys of one biome at one step; the assertions compare them as
	 * ordered lists, so the order of additions matters.
	 */
	private static List<ResourceKey<PlacedFeature>> features(ResourceKey<Biome> biome, GenerationStep.Decoration step) {
		return server.biomes.getValue(biome.identifier()).features(step);
	}

	/** Grass over the 3x3 chunks around chunk 0, 0, with the scene built on it. */
	private static WorldGenRegion world(int seaLevel, Consumer<WorldGenRegion> scene) {
		return world(new WorldGenRegion(seaLevel), scene);
	}

	private static WorldGenRegion world(WorldGenRegion world, Consumer<WorldGenRegion> scene) {
		// All nine chunks from -1 to 1 are grounded before the scene, so features that look into
		// the neighbours of chunk 0, 0 find ground there.
		for (int chunkX = -1; chunkX <= 1; chunkX++) {
			for (int chunkZ = -1; chunkZ <= 1; chunkZ++) {
				Main.ground(world, server, Biomes.PLAINS, chunkX, chunkZ);
			}
		}
		scene.accept(world);
		return world;
	}

	private static List<BlockPos> place(ResourceKey<PlacedFeature> feature, WorldGenRegion world) {
		// A fixed seed of 7 makes the positions and counts repeat from run to run.
		return server.place(feature, world, 0, 0, RandomSource.create(7));
	}

	@Test
	void biomesGetTheFeaturesOfTheirTags() {
		for (ResourceKey<Biome> mossy : List.of(Biomes.DARK_FOREST, Biomes.FOREST)) {
			assertEquals(List.of(FALLEN_LOG_SCAN_MOSS, MOSSY_COBBLESTONE_SURFACE_MOSS), features(mossy, TOP_LAYER_MODIFICATION));
		}
		// Frequent biomes get dense tree moss, moderate ones normal tree moss, and the forest tag adds forest tree moss.
		assertEquals(List.of(DENSE_TREE_MOSS, FOREST_TREE_MOSS, STONE_SURFACE_MOSS), features(Biomes.DARK_FOREST, VEGETAL_DECORATION));
		assertEquals(List.of(NORMAL_TREE_MOSS, FOREST_TREE_MOSS, STONE_SURFACE_MOSS), features(Biomes.FOREST, VEGETAL_DECORATION));
		// Taiga gets normal tree moss but no forest tree moss, so it carries the moderate tag
		// without the forest tag.
		assertEquals(List.of(NORMAL_TREE_MOSS, STONE_SURFACE_MOSS), features(Biomes.TAIGA, VEGETAL_DECORATION));
		// Birch tree moss lands between forest tree moss and stone moss; old growth birch gets its
		// own variant in the same place.
		assertEquals(List.of(NORMAL_TREE_MOSS, FOREST_TREE_MOSS, BIRCH_TREE_MOSS, STONE_SURFACE_MOSS), features(Biomes.BIRCH_FOREST, VEGETAL_DECORATION));
		assertEquals(List.of(NORMAL_TREE_MOSS, FOREST_TREE_MOSS, OLD_GROWTH_BIRCH_TREE_MOSS, STONE_SURFACE_MOSS),
				features(Biomes.OLD_GROWTH_BIRCH_FOREST, VEGETAL_DECORATION));
		// Of these biomes only taiga also gets village roof moss, between the log scan and the
		// cobblestone scan.
		assertEquals(List.of(FALLEN_LOG_SCAN_MOSS, TAIGA_VILLAGE_ROOF_MOSS, MOSSY_COBBLESTONE_SURFACE_MOSS),
				features(Biomes.TAIGA, TOP_LAYER_MODIFICATION));
		// snowy_taiga carries the moderate tag but is excluded; plains carries no tag.
		for (ResourceKey<Biome> bare : List.of(Biomes.SNOWY_TAIGA, Biomes.PLAINS)) {
			assertEquals(List.of(), features(bare, VEGETAL_DECORATION));
			assertEquals(List.of(), features(bare, TOP_LAYER_MODIFICATION));
		}
	}

	@Test
	void everyPlacedFeatureKeyLoadsItsKind() {
		// Ten keys, each mapped to the kind its MossPatchConfiguration must decode to; all five
		// tree variants share Kind.TREE.
		Map.of(DENSE_TREE_MOSS, Kind.TREE, NORMAL_TREE_MOSS, Kind.TREE, FOREST_TREE_MOSS, Kind.TREE, BIRCH_TREE_MOSS, Kind.TREE,
				OLD_GROWTH_BIRCH_TREE_MOSS, Kind.TREE, FALLEN_LOG_MOSS, Kind.FALLEN_LOG, FALLEN_LOG_SCAN_MOSS, Kind.FALLEN_LOG_SCAN,
				TAIGA_VILLAGE_ROOF_MOSS, Kind.TAIGA_VILLAGE_ROOF, STONE_SURFACE_MOSS, Kind.STONE,
				MOSSY_COBBLESTONE_SURFACE_MOSS, Kind.MOSSY_COBBLESTONE_SCAN)
				.forEach((key, kind) -> assertEquals(kind,
						((MossPatchConfiguration) server.placedFeatures.getValue(key.identifier()).feature().config()).kind()));
	}

	@Test
	void treeMossNeedsATree() {
		// A tree at 8, 8 must give at least three carpets, while the same feature on bare grass
		// gives none.
		assertTrue(place(DENSE_TREE_MOSS, world(63, world -> Main.tree(world, 8, 8))).size() >= 3);
		assertEquals(List.of(), place(DENSE_TREE_MOSS, world(63, world -> { })));
	}

	@Test
	void fallenLogMossNeedsALineOfLogs() {
		// The two scenes differ only in Main.fallenLog's last argument, 5 against 1; the first
		// must yield carpets and the second none.
		assertFalse(place(FALLEN_LOG_MOSS, world(63, world -> Main.fallenLog(world, 4, 8, 5))).isEmpty());
		assertEquals(List.of(), place(FALLEN_LOG_MOSS, world(63, world -> Main.fallenLog(world, 4, 8, 1))));
	}

	@Test
	void fallenLogScanDecoratesOnlyTheLinesTheChunkOwns() {
		// A line starting at x 4 lies in chunk 0, 0, so that chunk's own scan decorates it.
		assertFalse(place(FALLEN_LOG_SCAN_MOSS, world(63, world -> Main.fallenLog(world, 4, 8, 5))).isEmpty());
		// This line starts at x -3, in the chunk to the west, which decorates it.
		assertEquals(List.of(), place(FALLEN_LOG_SCAN_MOSS, world(63, world -> Main.fallenLog(world, -3, 8, 5))));
	}

	@Test
	void roofMossNeedsAVillagePathWithin18Columns() {
		// The roof spans x 4 to 8: a path at x 26 is 18 columns away, one at x 27 is 19.
		assertFalse(place(TAIGA_VILLAGE_ROOF_MOSS, world(63, world -> {
			Main.roof(world, 4, 4);
			Main.path(world, 26, 0, 16);
		})).isEmpty());
		assertEquals(List.of(), place(TAIGA_VILLAGE_ROOF_MOSS, world(63, world -> {
			Main.roof(world, 4, 4);
			Main.path(world, 27, 0, 16);
		})));
		// A roof at the chunk's west edge with no path: the search reads no chunk beyond the neighbours, which a region refuses.
		WorldGenRegion bounded = world(new WorldGenRegion(63) {
			@Override
			public BlockState getBlockState(BlockPos pos) {
				// x >> 4 is the chunk index and floors negatives: x -1 is chunk -1, while x -18 is
				// chunk -2, which this check refuses.
				if (Math.abs(pos.getX() >> 4) > 1 || Math.abs(pos.getZ() >> 4) > 1) {
					// Throwing makes a search that reads past the neighbours fail the test instead
					// of going on.
					throw new IllegalStateException("Requested chunk unavailable during world generation: " + pos);
				}
				return super.getBlockState(pos);
			}
		}, world -> Main.roof(world, 0, 4));
		// An empty result without an exception shows the search stayed within chunks -1 to 1.
		assertEquals(List.of(), place(TAIGA_VILLAGE_ROOF_MOSS, bounded));
	}

	@Test
	void cobblestoneMossNeedsACluster() {
		// A cluster from Main.mossyCobblestone gives at least three carpets; a single mossy
		// cobblestone at 8, 64, 8 gives none, so one block is not a cluster.
		assertTrue(place(MOSSY_COBBLESTONE_SURFACE_MOSS, world(63, world -> Main.mossyCobblestone(world, 8, 8))).size() >= 3);
		assertEquals(List.of(), place(MOSSY_COBBLESTONE_SURFACE_MOSS,
				world(63, world -> Main.fill(world, Blocks.MOSSY_COBBLESTONE, 8, 64, 8, 8, 64, 8))));
	}

	@Test
	void stoneMossSkipsDeepslateBelowSeaLevelMinus24() {
		assertFalse(place(STONE_SURFACE_MOSS, world(63, world -> Main.outcrop(world, Blocks.STONE, 6, 6))).isEmpty());
		// Deepslate at y 64 counts up to sea level 88 and no longer at 89.
		assertFalse(place(STONE_SURFACE_MOSS, world(88, world -> Main.outcrop(world, Blocks.DEEPSLATE, 6, 6))).isEmpty());
		// The cut-off is sea level minus 24: 88 - 24 = 64 still admits deepslate at y 64, but 89 -
		// 24 = 65 puts it below the limit.
		assertEquals(List.of(), place(STONE_SURFACE_MOSS, world(89, world -> Main.outcrop(world, Blocks.DEEPSLATE, 6, 6))));
	}

	@Test
	void carpetsAvoidWaterPlantsAndChunksThatMayNotBeWritten() {
		// The poppy and short grass stand beside the tree at 1, 8 and must survive the carpets
		// untouched.
		BlockPos poppy = new BlockPos(2, 64, 8);
		BlockPos shortGrass = new BlockPos(1, 64, 7);
		WorldGenRegion world = world(63, scene -> {
			Main.tree(scene, 1, 8);
			scene.setBlock(poppy, Blocks.POPPY.defaultBlockState(), 2);
			scene.setBlock(shortGrass, Blocks.SHORT_GRASS.defaultBlockState(), 2);
		});
		// Centres the region on chunk 0, 0; with the tree at x 1 near the west edge, moss could
		// spill into chunk -1, which the checks below forbid.
		world.setCenter(0, 0, 0);

		List<BlockPos> carpets = place(DENSE_TREE_MOSS, world);
		assertFalse(carpets.isEmpty());
		for (BlockPos carpet : carpets) {
			assertTrue(carpet.getX() >= 0 && carpet.getX() < 16 && carpet.getZ() >= 0 && carpet.getZ() < 16, "outside chunk 0, 0: " + carpet);
			// Each carpet must rest on a block whose top face is sturdy, not on a plant or water.
			assertTrue(world.getBlockState(carpet.below()).isFaceSturdy(world, carpet.below(), Direction.UP), "not on solid ground: " + carpet);
		}
		assertTrue(world.getBlockState(poppy).is(Blocks.POPPY));
		assertTrue(world.getBlockState(shortGrass).is(Blocks.SHORT_GRASS));
		// Grounding leaves water at 4, 63, 7, and the feature must not have replaced it.
		assertTrue(world.getBlockState(new BlockPos(4, 63, 7)).is(Blocks.WATER));
	}

	@Test
	void formationWithFewerThanThreeCarpetsIsTakenBack() {
		AtomicInteger carpetWrites = new AtomicInteger();
		WorldGenRegion world = world(new WorldGenRegion(63) {
			@Override
			public boolean setBlock(BlockPos pos, BlockState state, int flags) {
				// From the third carpet on, every carpet write fails.
				return !(state.is(Blocks.MOSS_CARPET) && carpetWrites.incrementAndGet() > 2) && super.setBlock(pos, state, flags);
			}
		}, scene -> Main.tree(scene, 8, 8));

		// Two carpets were written, yet place must report none, since a formation under three
		// carpets is taken back.
		assertEquals(List.of(), place(DENSE_TREE_MOSS, world));
		// Proves the feature tried past the second carpet, so the empty result comes from taking
		// the formation back rather than from never trying.
		assertTrue(carpetWrites.get() > 2);
	}
}
