// Stand-in for Fabric API's BiomeSelectors: the biome predicates in use.
package net.fabricmc.fabric.api.biome.v1;

import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.biome.Biome;

public final class BiomeSelectors {
	private BiomeSelectors() {
	}

	/**
	 * Fabric API checks whether the overworld can generate the biome; this stub only looks up
	 * Biomes.OVERWORLD.
	 */
	public static Predicate<BiomeSelectionContext> foundInOverworld() {
		return BiomeSelectionContext::isInOverworld;
	}

	public static Predicate<BiomeSelectionContext> tag(TagKey<Biome> tag) {
		return context -> context.hasTag(tag);
	}

	@SafeVarargs
	public static Predicate<BiomeSelectionContext> includeByKey(ResourceKey<Biome>... keys) {
		return context -> List.of(keys).contains(context.getBiomeKey());
	}

	public static Predicate<BiomeSelectionContext> excludeByKey(Collection<ResourceKey<Biome>> keys) {
		return context -> !keys.contains(context.getBiomeKey());
	}
}
