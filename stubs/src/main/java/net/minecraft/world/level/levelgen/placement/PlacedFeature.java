// Stand-in for Minecraft 26.1's PlacedFeature: a configured feature run at the positions its modifiers give.
package net.minecraft.world.level.levelgen.placement;

import java.util.List;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;

/**
 * Modifiers see only the random source and position, not Minecraft's placement context with its
 * level and generator.
 */
public record PlacedFeature(ConfiguredFeature<?, ?> feature, List<PlacementModifier> placement) {
	public boolean place(WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos origin) {
		Stream<BlockPos> positions = Stream.of(origin);
		for (PlacementModifier modifier : placement) {
			positions = positions.flatMap(pos -> modifier.getPositions(random, pos));
		}
		boolean placed = false;
		for (BlockPos pos : positions.toList()) {
			placed |= feature.place(level, generator, random, pos);
		}
		return placed;
	}
}
