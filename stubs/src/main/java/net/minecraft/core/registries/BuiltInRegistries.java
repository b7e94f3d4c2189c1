// Stand-in for Minecraft 26.1's BuiltInRegistries: the registries filled in code.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.material.Fluid;

public final class BuiltInRegistries {
	/**
	 * An unknown block id or block gives null here, not Minecraft's default of air.
	 */
	public static final Registry<Block> BLOCK = new Registry<>(Registries.BLOCK);
	public static final Registry<Fluid> FLUID = new Registry<>(Registries.FLUID);
	public static final Registry<Feature<?>> FEATURE = new Registry<>(Registries.FEATURE);

	private BuiltInRegistries() {
	}
}
