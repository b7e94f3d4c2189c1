// Stand-in for Minecraft 26.1's Fluid: a fluid type.
package net.minecraft.world.level.material;

public class Fluid {
	public final FluidState defaultFluidState() {
		return new FluidState(this);
	}
}
