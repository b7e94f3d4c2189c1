// Stand-in for Minecraft 26.1's Biome: a grass colour and the placed features of each step.
package net.minecraft.world.level.biome;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

/**
 * Grass colour is fixed here, ignoring x and z, unlike Minecraft's swamp grass, whose colour
 * varies with position.
 */
public final class Biome {
	private final int grassColor;
	private final Map<GenerationStep.Decoration, List<ResourceKey<PlacedFeature>>> features = new EnumMap<>(GenerationStep.Decoration.class);

	public Biome(int grassColor) {
		this.grassColor = grassColor;
	}

	public int getGrassColor(double x, double z) {
		return grassColor;
	}

	public List<ResourceKey<PlacedFeature>> features(GenerationStep.Decoration step) {
		return features.computeIfAbsent(step, unused -> new ArrayList<>());
	}
}
