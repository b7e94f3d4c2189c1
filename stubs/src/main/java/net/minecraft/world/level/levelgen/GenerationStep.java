// Stand-in for Minecraft 26.1's GenerationStep: the decoration steps in use, in the game's order.
package net.minecraft.world.level.levelgen;

public final class GenerationStep {
	private GenerationStep() {
	}

	public enum Decoration {
		VEGETAL_DECORATION,
		TOP_LAYER_MODIFICATION
	}
}
