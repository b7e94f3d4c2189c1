/*
 * Settings for the natural moss patch feature, decoded from feature data by CODEC with range
 * checks. Kind selects the placement case by its lowercase serialized name.
 */
package com.bratevik.mossybiomes.worldgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.util.StringRepresentable;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

public record MossPatchConfiguration(
		MossPatchConfiguration.Kind kind,
		int searchAttempts,
		int searchRadius,
		int minPatchSize,
		int maxPatchSize,
		float dryPlacementChance) implements FeatureConfiguration {
	/**
	 * Out-of-range values fail decoding rather than being clamped; for example, a search_radius of
	 * 20 is rejected. The two patch sizes are each checked against 3–14 on their own, with no
	 * check here relating min to max.
	 */
	public static final Codec<MossPatchConfiguration> CODEC = RecordCodecBuilder.create(instance -> instance.group(
			Kind.CODEC.fieldOf("kind").forGetter(MossPatchConfiguration::kind),
			Codec.intRange(1, 64).fieldOf("search_attempts").forGetter(MossPatchConfiguration::searchAttempts),
			Codec.intRange(1, 16).fieldOf("search_radius").forGetter(MossPatchConfiguration::searchRadius),
			Codec.intRange(3, 14).fieldOf("min_patch_size").forGetter(MossPatchConfiguration::minPatchSize),
			Codec.intRange(3, 14).fieldOf("max_patch_size").forGetter(MossPatchConfiguration::maxPatchSize),
			Codec.floatRange(0.0F, 1.0F).fieldOf("dry_placement_chance")
					.forGetter(MossPatchConfiguration::dryPlacementChance))
			.apply(instance, MossPatchConfiguration::new));

	public enum Kind implements StringRepresentable {
		TREE("tree"),
		FALLEN_LOG("fallen_log"),
		FALLEN_LOG_SCAN("fallen_log_scan"),
		TAIGA_VILLAGE_ROOF("taiga_village_roof"),
		MOSSY_COBBLESTONE_SCAN("mossy_cobblestone_scan"),
		STONE("stone");

		/**
		 * Decodes and encodes by the serialized names, so renaming one of those strings breaks any
		 * data written with the old name.
		 */
		public static final Codec<Kind> CODEC = StringRepresentable.fromEnum(Kind::values);

		private final String name;

		Kind(String name) {
			this.name = name;
		}

		@Override
		public String getSerializedName() {
			return name;
		}
	}
}
