// Stand-in for Fabric API's BiomeModifications: records the features a mod adds, and applies them
// to each biome of a loaded biome registry.
package net.fabricmc.fabric.api.biome.v1;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

public final class BiomeModifications {
	private static final List<Addition> ADDITIONS = new ArrayList<>();

	private BiomeModifications() {
	}

	public static void addFeature(Predicate<BiomeSelectionContext> selector, GenerationStep.Decoration step,
			ResourceKey<PlacedFeature> placedFeatureKey) {
		ADDITIONS.add(new Addition(selector, step, placedFeatureKey));
	}

	/**
	 * Fabric API has no such public method; it applies recorded additions itself when a server
	 * loads its biomes.
	 */
	public static void apply(Registry<Biome> biomes) {
		biomes.entries().forEach((id, biome) -> {
			BiomeSelectionContext context = new BiomeSelectionContext(ResourceKey.create(Registries.BIOME, id), biomes);
			for (Addition addition : ADDITIONS) {
				if (addition.selector().test(context)) {
					biome.features(addition.step()).add(addition.feature());
				}
			}
		});
	}

	private record Addition(Predicate<BiomeSelectionContext> selector, GenerationStep.Decoration step,
			ResourceKey<PlacedFeature> feature) {
	}
}
