// Stand-in for Minecraft 26.1's BlockTintSource: the tint of a block, with or without a world.
package net.minecraft.client.color.block;

import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public interface BlockTintSource {
	int color(BlockState state);

	int colorInWorld(BlockState state, BlockAndTintGetter level, BlockPos pos);
}
