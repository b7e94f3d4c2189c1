/*
 * Registers the mod's moss feature type and attaches moss placed features to Overworld biomes
 * through Fabric's biome modification API. Each biome group is a tag in the mod namespace,
 * intersected with a shared filter that keeps Overworld biomes and drops a fixed list of dry and
 * frozen ones. The feature type is registered before any biome modification is added. initialize
 * runs from the mod entry point; a second call would register the same feature id again.
 */
package com.bratevik.mossybiomes.worldgen;

import com.bratevik.mossybiomes.MossyBiomes;

import java.util.List;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.biome.v1.BiomeModifications;
import net.fabricmc.fabric.api.biome.v1.BiomeSelectionContext;
import net.fabricmc.fabric.api.biome.v1.BiomeSelectors;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

public final class ModWorldGeneration {
	/**
	 * Biome groups are tag keys only, so which biomes get which moss density comes from the tag
	 * contents, not from this code.
	 */
	public static final TagKey<Biome> FREQUENT_MOSS_BIOMES = TagKey.create(
			Registries.BIOME,
			MossyBiomes.id("frequent_moss_generation"));
	public static final TagKey<Biome> MODERATE_MOSS_BIOMES = TagKey.create(
			Registries.BIOME,
			MossyBiomes.id("moderate_moss_generation"));
	public static final TagKey<Biome> FOREST_MOSS_BIOMES = TagKey.create(
			Registries.BIOME,
			MossyBiomes.id("forest_moss_generation"));
	public static final TagKey<Biome> BIRCH_MOSS_BIOMES = TagKey.create(
			Registries.BIOME,
			MossyBiomes.id("birch_moss_generation"));
	public static final TagKey<Biome> OLD_GROWTH_BIRCH_MOSS_BIOMES = TagKey.create(
			Registries.BIOME,
			MossyBiomes.id("old_growth_birch_moss_generation"));

	/**
	 * Keys only: each names a placed feature in the mod namespace, which must exist in the
	 * placed-feature registry for an addition below to resolve.
	 */
	public static final ResourceKey<PlacedFeature> DENSE_TREE_MOSS = placedFeatureKey("dense_tree_moss");
	public static final ResourceKey<PlacedFeature> NORMAL_TREE_MOSS = placedFeatureKey("normal_tree_moss");
	public static final ResourceKey<PlacedFeature> FOREST_TREE_MOSS = placedFeatureKey("forest_tree_moss");
	public static final ResourceKey<PlacedFeature> BIRCH_TREE_MOSS = placedFeatureKey("birch_tree_moss");
	public static final ResourceKey<PlacedFeature> OLD_GROWTH_BIRCH_TREE_MOSS = placedFeatureKey("old_growth_birch_tree_moss");
	public static final ResourceKey<PlacedFeature> FALLEN_LOG_MOSS = placedFeatureKey("fallen_log_moss");
	public static final ResourceKey<PlacedFeature> FALLEN_LOG_SCAN_MOSS = placedFeatureKey("fallen_log_scan_moss");
	public static final ResourceKey<PlacedFeature> TAIGA_VILLAGE_ROOF_MOSS = placedFeatureKey("taiga_village_roof_moss");
	public static final ResourceKey<PlacedFeature> STONE_SURFACE_MOSS = placedFeatureKey("stone_surface_moss");
	public static final ResourceKey<PlacedFeature> MOSSY_COBBLESTONE_SURFACE_MOSS = placedFeatureKey("mossy_cobblestone_surface_moss");

	/**
	 * One feature instance, decoded with MossPatchConfiguration and registered under
	 * natural_moss_patch in initialize.
	 */
	private static final Feature<MossPatchConfiguration> NATURAL_MOSS_PATCH = new NaturalMossFeature(
			MossPatchConfiguration.CODEC);
	/**
	 * Applied to every selection below through allowed, so these biomes stay moss-free even if a
	 * moss tag lists them.
	 */
	private static final List<ResourceKey<Biome>> EXCLUDED_BIOMES = List.of(
			Biomes.DESERT,
			Biomes.BADLANDS,
			Biomes.ERODED_BADLANDS,
			Biomes.WOODED_BADLANDS,
			Biomes.SAVANNA,
			Biomes.SAVANNA_PLATEAU,
			Biomes.WINDSWEPT_SAVANNA,
			Biomes.SNOWY_PLAINS,
			Biomes.SNOWY_TAIGA,
			Biomes.ICE_SPIKES,
			Biomes.GROVE,
			Biomes.SNOWY_SLOPES,
			Biomes.FROZEN_PEAKS,
			Biomes.JAGGED_PEAKS,
			Biomes.FROZEN_RIVER,
			Biomes.SNOWY_BEACH,
			Biomes.FROZEN_OCEAN,
			Biomes.DEEP_FROZEN_OCEAN);

	private ModWorldGeneration() {
	}

	public static void initialize() {
		Registry.register(BuiltInRegistries.FEATURE, MossyBiomes.id("natural_moss_patch"), NATURAL_MOSS_PATCH);

		// Every group below starts from allowed, so exclusion always wins over tag membership.
		Predicate<BiomeSelectionContext> allowed = BiomeSelectors.foundInOverworld()
				.and(BiomeSelectors.excludeByKey(EXCLUDED_BIOMES));
		Predicate<BiomeSelectionContext> frequent = allowed.and(BiomeSelectors.tag(FREQUENT_MOSS_BIOMES));
		Predicate<BiomeSelectionContext> moderate = allowed.and(BiomeSelectors.tag(MODERATE_MOSS_BIOMES));
		Predicate<BiomeSelectionContext> forest = allowed.and(BiomeSelectors.tag(FOREST_MOSS_BIOMES));
		Predicate<BiomeSelectionContext> birch = allowed.and(BiomeSelectors.tag(BIRCH_MOSS_BIOMES));
		Predicate<BiomeSelectionContext> oldGrowthBirch = allowed.and(BiomeSelectors.tag(OLD_GROWTH_BIRCH_MOSS_BIOMES));
		// Union of frequent and moderate, used for the log, stone and cobblestone passes that need
		// no density split.
		Predicate<BiomeSelectionContext> suitable = frequent.or(moderate);
		// Selects only the plain taiga key; snowy taiga is already excluded by allowed.
		Predicate<BiomeSelectionContext> taigaVillageBiomes = allowed.and(BiomeSelectors.includeByKey(Biomes.TAIGA));

		// Tree moss density depends on the tag: frequent gets the dense variant and moderate the
		// normal one. Forest, birch and old-growth birch add their own variants on top, so a biome
		// in several tags gets several tree moss features.
		BiomeModifications.addFeature(frequent, GenerationStep.Decoration.VEGETAL_DECORATION, DENSE_TREE_MOSS);
		BiomeModifications.addFeature(moderate, GenerationStep.Decoration.VEGETAL_DECORATION, NORMAL_TREE_MOSS);
		BiomeModifications.addFeature(forest, GenerationStep.Decoration.VEGETAL_DECORATION, FOREST_TREE_MOSS);
		BiomeModifications.addFeature(birch, GenerationStep.Decoration.VEGETAL_DECORATION, BIRCH_TREE_MOSS);
		BiomeModifications.addFeature(oldGrowthBirch, GenerationStep.Decoration.VEGETAL_DECORATION,
				OLD_GROWTH_BIRCH_TREE_MOSS);
		// TOP_LAYER_MODIFICATION is the last decoration step, after VEGETAL_DECORATION and surface
		// structures, so these passes run on a chunk whose trees, logs and village buildings are
		// already placed.
		BiomeModifications.addFeature(suitable, GenerationStep.Decoration.TOP_LAYER_MODIFICATION,
				FALLEN_LOG_SCAN_MOSS);
		BiomeModifications.addFeature(taigaVillageBiomes, GenerationStep.Decoration.TOP_LAYER_MODIFICATION,
				TAIGA_VILLAGE_ROOF_MOSS);
		// Stone moss goes in the vegetal step alongside tree moss, while mossy cobblestone waits
		// for the top-layer step.
		BiomeModifications.addFeature(suitable, GenerationStep.Decoration.VEGETAL_DECORATION, STONE_SURFACE_MOSS);
		BiomeModifications.addFeature(suitable, GenerationStep.Decoration.TOP_LAYER_MODIFICATION,
				MOSSY_COBBLESTONE_SURFACE_MOSS);
	}

	/**
	 * Builds a key in the placed-feature registry, so the string must match the placed feature's
	 * path.
	 */
	private static ResourceKey<PlacedFeature> placedFeatureKey(String path) {
		return ResourceKey.create(Registries.PLACED_FEATURE, MossyBiomes.id(path));
	}
}
