// Stand-in for Minecraft 26.1's LevelReader: blocks and heightmaps.
package net.minecraft.world.level;

import net.minecraft.world.level.levelgen.Heightmap;

public interface LevelReader extends BlockGetter {
	int getHeight(Heightmap.Types type, int x, int z);
}
