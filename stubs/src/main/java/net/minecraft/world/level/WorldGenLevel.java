// Stand-in for Minecraft 26.1's WorldGenLevel: the world as a feature sees it.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

public interface WorldGenLevel extends LevelReader {
	boolean setBlock(BlockPos pos, BlockState state, int flags);

	boolean ensureCanWrite(BlockPos pos);

	ServerLevel getLevel();
}
