// Stand-in for Minecraft 26.1's Feature: a world-generation feature with the codec of its config.
package net.minecraft.world.level.levelgen.feature;

import com.google.gson.JsonElement;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;

import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

public abstract class Feature<FC extends FeatureConfiguration> {
	private final Codec<FC> configCodec;

	public Feature(Codec<FC> configCodec) {
		this.configCodec = configCodec;
	}

	/** Decodes the "config" of a configured feature of this type through the feature's codec. */
	public DataResult<ConfiguredFeature<FC, Feature<FC>>> configure(JsonElement config) {
		return configCodec.parse(JsonOps.INSTANCE, config).map(value -> new ConfiguredFeature<>(this, value));
	}

	public abstract boolean place(FeaturePlaceContext<FC> context);
}
