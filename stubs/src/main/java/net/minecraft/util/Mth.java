// Stand-in for Minecraft 26.1's Mth: the maths helpers in use.
package net.minecraft.util;

public final class Mth {
	private Mth() {
	}

	public static int clamp(int value, int min, int max) {
		return Math.min(Math.max(value, min), max);
	}

	public static int nextInt(RandomSource random, int min, int max) {
		return min >= max ? min : random.nextInt(max - min + 1) + min;
	}
}
