package com.bratevik.mossybiomes.block;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.CarpetBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The moss carpet block. The game registers it as minecraft:moss_carpet through BlocksMixin.
 */
public class MossCarpetBlock extends CarpetBlock {
	public MossCarpetBlock(BlockBehaviour.Properties properties) {
		super(properties);
	}

	/**
	 * Sets one moss carpet at pos during world generation, when it can survive there, and says
	 * whether it did.
	 */
	public boolean placeNaturally(WorldGenLevel level, BlockPos pos, RandomSource random) {
		BlockState carpet = defaultBlockState();
		// UPDATE_CLIENTS sends the change to clients without neighbour updates.
		return carpet.canSurvive(level, pos) && level.setBlock(pos, carpet, UPDATE_CLIENTS);
	}
}
