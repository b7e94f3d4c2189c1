// Stand-in for Fabric API's BiomeSelectionContext: one biome as the selectors see it.
package net.fabricmc.fabric.api.biome.v1;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;

/**
 * A class here, built from key and registry; Fabric API's is an interface.
 */
public final class BiomeSelectionContext {
	private final ResourceKey<Biome> key;
	private final Registry<Biome> biomes;

	public BiomeSelectionContext(ResourceKey<Biome> key, Registry<Biome> biomes) {
		this.key = key;
		this.biomes = biomes;
	}

	public ResourceKey<Biome> getBiomeKey() {
		return key;
	}

	public Biome getBiome() {
		return biomes.getValue(key.identifier());
	}

	public boolean hasTag(TagKey<Biome> tag) {
		return biomes.is(getBiome(), tag);
	}

	public boolean isInOverworld() {
		return Biomes.OVERWORLD.containsKey(key);
	}
}
