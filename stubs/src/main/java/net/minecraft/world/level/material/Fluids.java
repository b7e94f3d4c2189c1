// Stand-in for Minecraft 26.1's Fluids: no fluid, and water in the water tag.
package net.minecraft.world.level.material;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.FluidTags;

/**
 * Only empty and still water; the water tag here lacks Minecraft's flowing water.
 */
public final class Fluids {
	public static final Fluid EMPTY = Registry.register(BuiltInRegistries.FLUID, Identifier.withDefaultNamespace("empty"), new Fluid());
	public static final Fluid WATER = Registry.register(BuiltInRegistries.FLUID, Identifier.withDefaultNamespace("water"), new Fluid());

	static {
		BuiltInRegistries.FLUID.bindTag(FluidTags.WATER, List.of(WATER));
	}

	private Fluids() {
	}
}
