// Stand-in for Minecraft 26.1's ChunkGenerator: only its sea level is read.
package net.minecraft.world.level.chunk;

public class ChunkGenerator {
	private final int seaLevel;

	public ChunkGenerator(int seaLevel) {
		this.seaLevel = seaLevel;
	}

	public int getSeaLevel() {
		return seaLevel;
	}
}
