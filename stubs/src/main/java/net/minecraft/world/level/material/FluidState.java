// Stand-in for Minecraft 26.1's FluidState: the fluid in a block.
package net.minecraft.world.level.material;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;

public record FluidState(Fluid type) {
	public boolean isEmpty() {
		return type == Fluids.EMPTY;
	}

	public boolean is(TagKey<Fluid> tag) {
		return BuiltInRegistries.FLUID.is(type, tag);
	}
}
