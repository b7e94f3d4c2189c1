// Stand-in for Minecraft 26.1's ColorResolver: a colour taken from a biome.
package net.minecraft.world.level;

import net.minecraft.world.level.biome.Biome;

public interface ColorResolver {
	int getColor(Biome biome, double x, double z);
}
