// Stand-in for Minecraft 26.1's game start: loads the mods as Fabric would, builds a small world,
// decorates its chunks and prints what the mods placed, then calls the client entrypoints and
// prints the tint of moss. The scene builders below are shared with the tests.
package net.minecraft.client.main;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.color.block.BlockColors;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

public final class Main {
	public static final int SEA_LEVEL = 63;
	/** The ground is grass at this height; scenes stand on it. */
	public static final int GROUND_Y = 63;

	private Main() {
	}

	public static void main(String[] args) throws IOException {
		long seed = args.length > 0 ? Long.parseLong(args[0]) : 0L;
		MinecraftServer server = new MinecraftServer(seed);
		System.out.println("minecraft:moss_carpet is registered as "
				+ BuiltInRegistries.BLOCK.getValue(Identifier.withDefaultNamespace("moss_carpet")).getClass().getName());

		WorldGenRegion world = new WorldGenRegion(SEA_LEVEL);
		for (int chunkX = -1; chunkX <= 11; chunkX++) {
			for (int chunkZ = -1; chunkZ <= 1; chunkZ++) {
				ground(world, server, Biomes.PLAINS, chunkX, chunkZ);
			}
		}
		ground(world, server, Biomes.DARK_FOREST, 0, 0);
		tree(world, 8, 8);
		ground(world, server, Biomes.DARK_FOREST, 2, 0);
		fallenLog(world, 36, 8, 5);
		ground(world, server, Biomes.FOREST, 4, 0);
		outcrop(world, Blocks.STONE, 72, 6);
		ground(world, server, Biomes.FOREST, 6, 0);
		mossyCobblestone(world, 104, 8);
		ground(world, server, Biomes.TAIGA, 8, 0);
		roof(world, 132, 6);
		path(world, 130, 0, 16);
		ground(world, server, Biomes.DESERT, 10, 0);
		tree(world, 168, 8);

		System.out.println("World seed " + seed);
		for (int chunkX = 0; chunkX <= 10; chunkX += 2) {
			Identifier biome = server.biomes.getKey(world.getBiome(new BlockPos(chunkX * 16 + 8, 0, 8)));
			Map<ResourceKey<PlacedFeature>, List<BlockPos>> ran = server.decorate(world, chunkX, 0);
			System.out.println("Chunk [" + chunkX + ", 0] " + biome + (ran.isEmpty() ? ": no placed feature" : ":"));
			ran.forEach((feature, carpets) -> System.out.println("  " + feature.identifier() + " placed "
					+ carpets.size() + " moss carpet(s) " + carpets));
		}

		FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class).forEach(ClientModInitializer::onInitializeClient);
		for (Block block : List.of(Blocks.MOSS_CARPET, Blocks.MOSS_BLOCK)) {
			System.out.printf("%s tint: dark_forest %08X, desert %08X, no world %08X%n", BuiltInRegistries.BLOCK.getKey(block),
					BlockColors.getColor(block.defaultBlockState(), world, new BlockPos(8, 64, 8)),
					BlockColors.getColor(block.defaultBlockState(), world, new BlockPos(168, 64, 8)),
					BlockColors.getColor(block.defaultBlockState(), null, null));
		}
	}

	/** Grass at GROUND_Y over the chunk, which gets the biome. */
	public static void ground(WorldGenRegion world, MinecraftServer server, ResourceKey<Biome> biome, int chunkX, int chunkZ) {
		for (int x = chunkX * 16; x < chunkX * 16 + 16; x++) {
			for (int z = chunkZ * 16; z < chunkZ * 16 + 16; z++) {
				world.setBlock(new BlockPos(x, GROUND_Y, z), Blocks.GRASS_BLOCK.defaultBlockState(), 2);
				world.setBiome(x, z, server.biomes.getValue(biome.identifier()));
			}
		}
	}

	/** An oak trunk at x, z with a crown of leaves, and a pond three blocks east of it. */
	public static void tree(WorldGenRegion world, int x, int z) {
		for (int dx = -2; dx <= 2; dx++) {
			for (int dz = -2; dz <= 2; dz++) {
				for (int y = GROUND_Y + 4; y <= GROUND_Y + 6; y++) {
					world.setBlock(new BlockPos(x + dx, y, z + dz), Blocks.OAK_LEAVES.defaultBlockState(), 2);
				}
			}
		}
		fill(world, Blocks.OAK_LOG, x, GROUND_Y + 1, z, x, GROUND_Y + 5, z);
		fill(world, Blocks.WATER, x + 3, GROUND_Y, z - 1, x + 4, GROUND_Y, z);
	}

	/** A line of oak logs lying east from x, z on the ground. */
	public static void fallenLog(WorldGenRegion world, int x, int z, int length) {
		for (int i = 0; i < length; i++) {
			world.setBlock(new BlockPos(x + i, GROUND_Y + 1, z),
					Blocks.OAK_LOG.defaultBlockState().setValue(RotatedPillarBlock.AXIS, Direction.Axis.X), 2);
		}
	}

	/** A 5x5 outcrop of the given stone on the ground. */
	public static void outcrop(WorldGenRegion world, Block stone, int x, int z) {
		fill(world, stone, x, GROUND_Y + 1, z, x + 4, GROUND_Y + 1, z + 4);
	}

	/** A 2x2 cluster of mossy cobblestone on the ground. */
	public static void mossyCobblestone(WorldGenRegion world, int x, int z) {
		fill(world, Blocks.MOSSY_COBBLESTONE, x, GROUND_Y + 1, z, x + 1, GROUND_Y + 1, z + 1);
	}

	/** A 5x5 spruce-plank roof five blocks above the ground. */
	public static void roof(WorldGenRegion world, int x, int z) {
		fill(world, Blocks.SPRUCE_PLANKS, x, GROUND_Y + 5, z, x + 4, GROUND_Y + 5, z + 4);
	}

	/** A dirt path in place of the ground, running south from x, z. */
	public static void path(WorldGenRegion world, int x, int z, int length) {
		fill(world, Blocks.DIRT_PATH, x, GROUND_Y, z, x, GROUND_Y, z + length - 1);
	}

	public static void fill(WorldGenRegion world, Block block, int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
		for (int x = minX; x <= maxX; x++) {
			for (int y = minY; y <= maxY; y++) {
				for (int z = minZ; z <= maxZ; z++) {
					world.setBlock(new BlockPos(x, y, z), block.defaultBlockState(), 2);
				}
			}
		}
	}
}
