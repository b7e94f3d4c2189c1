// Stand-in for Minecraft 26.1's FluidTags: the fluid tag in use (members are bound in Fluids).
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.material.Fluid;

public final class FluidTags {
	public static final TagKey<Fluid> WATER = TagKey.create(Registries.FLUID, Identifier.withDefaultNamespace("water"));

	private FluidTags() {
	}
}
