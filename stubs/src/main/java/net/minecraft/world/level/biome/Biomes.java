// Stand-in for Minecraft 26.1's Biomes: the vanilla biome keys in use; OVERWORLD gives each
// overworld biome's grass colour.
package net.minecraft.world.level.biome;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/**
 * Only some of Minecraft's biome keys; OVERWORLD, which the game's Biomes lacks, pairs each key
 * made by overworld with one fixed grass colour, where the game derives grass colour from each
 * biome's climate.
 */
public final class Biomes {
	/**
	 * Declared before the keys so it exists when their initialisers call overworld; static fields
	 * are set top to bottom, and declaring it later would leave it null during those calls.
	 */
	public static final Map<ResourceKey<Biome>, Integer> OVERWORLD = new LinkedHashMap<>();
	public static final ResourceKey<Biome> PLAINS = overworld("plains", 0x91BD59);
	public static final ResourceKey<Biome> FOREST = overworld("forest", 0x79C05A);
	public static final ResourceKey<Biome> FLOWER_FOREST = overworld("flower_forest", 0x79C05A);
	public static final ResourceKey<Biome> BIRCH_FOREST = overworld("birch_forest", 0x88BB67);
	public static final ResourceKey<Biome> OLD_GROWTH_BIRCH_FOREST = overworld("old_growth_birch_forest", 0x8AB689);
	public static final ResourceKey<Biome> DARK_FOREST = overworld("dark_forest", 0x507A32);
	public static final ResourceKey<Biome> TAIGA = overworld("taiga", 0x86B783);
	public static final ResourceKey<Biome> OLD_GROWTH_PINE_TAIGA = overworld("old_growth_pine_taiga", 0x86B87F);
	public static final ResourceKey<Biome> OLD_GROWTH_SPRUCE_TAIGA = overworld("old_growth_spruce_taiga", 0x86B783);
	public static final ResourceKey<Biome> SWAMP = overworld("swamp", 0x6A7039);
	public static final ResourceKey<Biome> MANGROVE_SWAMP = overworld("mangrove_swamp", 0x6A7039);
	public static final ResourceKey<Biome> JUNGLE = overworld("jungle", 0x59C93C);
	public static final ResourceKey<Biome> SPARSE_JUNGLE = overworld("sparse_jungle", 0x64C73F);
	public static final ResourceKey<Biome> WINDSWEPT_FOREST = overworld("windswept_forest", 0x8AB689);
	public static final ResourceKey<Biome> RIVER = overworld("river", 0x8EB971);
	public static final ResourceKey<Biome> LUSH_CAVES = overworld("lush_caves", 0x83BB6D);
	public static final ResourceKey<Biome> DESERT = overworld("desert", 0xBFB755);
	public static final ResourceKey<Biome> BADLANDS = overworld("badlands", 0x90814D);
	public static final ResourceKey<Biome> ERODED_BADLANDS = overworld("eroded_badlands", 0x90814D);
	public static final ResourceKey<Biome> WOODED_BADLANDS = overworld("wooded_badlands", 0x90814D);
	public static final ResourceKey<Biome> SAVANNA = overworld("savanna", 0xBFB755);
	public static final ResourceKey<Biome> SAVANNA_PLATEAU = overworld("savanna_plateau", 0xBFB755);
	public static final ResourceKey<Biome> WINDSWEPT_SAVANNA = overworld("windswept_savanna", 0xBFB755);
	public static final ResourceKey<Biome> SNOWY_PLAINS = overworld("snowy_plains", 0x80B497);
	public static final ResourceKey<Biome> SNOWY_TAIGA = overworld("snowy_taiga", 0x80B497);
	public static final ResourceKey<Biome> ICE_SPIKES = overworld("ice_spikes", 0x80B497);
	public static final ResourceKey<Biome> GROVE = overworld("grove", 0x80B497);
	public static final ResourceKey<Biome> SNOWY_SLOPES = overworld("snowy_slopes", 0x80B497);
	public static final ResourceKey<Biome> FROZEN_PEAKS = overworld("frozen_peaks", 0x80B497);
	public static final ResourceKey<Biome> JAGGED_PEAKS = overworld("jagged_peaks", 0x80B497);
	public static final ResourceKey<Biome> FROZEN_RIVER = overworld("frozen_river", 0x80B497);
	public static final ResourceKey<Biome> SNOWY_BEACH = overworld("snowy_beach", 0x83B593);
	public static final ResourceKey<Biome> FROZEN_OCEAN = overworld("frozen_ocean", 0x80B497);
	public static final ResourceKey<Biome> DEEP_FROZEN_OCEAN = overworld("deep_frozen_ocean", 0x80B497);
	public static final ResourceKey<Biome> NETHER_WASTES = ResourceKey.create(Registries.BIOME, Identifier.withDefaultNamespace("nether_wastes"));

	private Biomes() {
	}

	private static ResourceKey<Biome> overworld(String name, int grassColor) {
		ResourceKey<Biome> key = ResourceKey.create(Registries.BIOME, Identifier.withDefaultNamespace(name));
		OVERWORLD.put(key, grassColor);
		return key;
	}
}
