// Stand-in for Minecraft 26.1's GrassColor: the grass colour used where no biome is known.
package net.minecraft.world.level;

public final class GrassColor {
	private GrassColor() {
	}

	public static int getDefaultColor() {
		return 0x48B518;
	}
}
