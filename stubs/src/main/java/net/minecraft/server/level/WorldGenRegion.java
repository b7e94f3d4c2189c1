// Stand-in for Minecraft 26.1's WorldGenRegion: an in-memory world of blocks and column biomes,
// with heightmaps computed from its blocks and a box of chunks that may be written.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ColorResolver;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;

public class WorldGenRegion implements WorldGenLevel, BlockAndTintGetter {
	public static final int MIN_Y = -64;
	public static final int MAX_Y = 319;

	private final Map<BlockPos, BlockState> blocks = new HashMap<>();
	private final Map<Long, Integer> columnTops = new HashMap<>();
	private final Map<Long, Biome> biomes = new HashMap<>();
	private final List<BlockPos> changes = new ArrayList<>();
	private final ServerLevel level;
	private int centerChunkX;
	private int centerChunkZ;
	private int writeRadius = Integer.MAX_VALUE;

	public WorldGenRegion(int seaLevel) {
		this.level = new ServerLevel(seaLevel);
	}

	/** From now on only the chunks within radius of the given chunk may be written. */
	public void setCenter(int chunkX, int chunkZ, int radius) {
		centerChunkX = chunkX;
		centerChunkZ = chunkZ;
		writeRadius = radius;
	}

	public void setBiome(int x, int z, Biome biome) {
		biomes.put(column(x, z), biome);
	}

	/**
	 * Looks up one exact column and gives null where no biome was set, whereas Minecraft stores
	 * biomes per 4x4x4 cell, blurs their borders and always returns a biome.
	 */
	public Biome getBiome(BlockPos pos) {
		return biomes.get(column(pos.getX(), pos.getZ()));
	}

	/** Every position written since the list was last cleared. */
	public List<BlockPos> changes() {
		return changes;
	}

	@Override
	public BlockState getBlockState(BlockPos pos) {
		return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
	}

	@Override
	public FluidState getFluidState(BlockPos pos) {
		return getBlockState(pos).getFluidState();
	}

	@Override
	public int getHeight(Heightmap.Types type, int x, int z) {
		BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
		for (int y = columnTops.getOrDefault(column(x, z), MIN_Y - 1); y >= MIN_Y; y--) {
			if (type.isOpaque().test(getBlockState(cursor.set(x, y, z)))) {
				return y + 1;
			}
		}
		return MIN_Y;
	}

	@Override
	public boolean ensureCanWrite(BlockPos pos) {
		return pos.getY() >= MIN_Y && pos.getY() <= MAX_Y
				&& Math.abs((pos.getX() >> 4) - centerChunkX) <= writeRadius
				&& Math.abs((pos.getZ() >> 4) - centerChunkZ) <= writeRadius;
	}

	@Override
	public boolean setBlock(BlockPos pos, BlockState state, int flags) {
		if (!ensureCanWrite(pos)) {
			return false;
		}
		BlockPos key = pos.immutable();
		if (state.isAir()) {
			blocks.remove(key);
		} else {
			blocks.put(key, state);
			columnTops.merge(column(pos.getX(), pos.getZ()), pos.getY(), Math::max);
		}
		changes.add(key);
		return true;
	}

	@Override
	public ServerLevel getLevel() {
		return level;
	}

	@Override
	public int getBlockTint(BlockPos pos, ColorResolver resolver) {
		return resolver.getColor(getBiome(pos), pos.getX(), pos.getZ());
	}

	private static long column(int x, int z) {
		return (long) x << 32 | z & 0xFFFFFFFFL;
	}
}
