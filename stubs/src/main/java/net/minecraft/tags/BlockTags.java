// Stand-in for Minecraft 26.1's BlockTags: the block tags in use (members are bound in Blocks).
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;

/**
 * Ten of Minecraft's block tags; CROPS, CAVE_VINES and MUD get no members here, so no block
 * matches them, unlike the game.
 */
public final class BlockTags {
	public static final TagKey<Block> LOGS = create("logs");
	public static final TagKey<Block> OVERWORLD_NATURAL_LOGS = create("overworld_natural_logs");
	public static final TagKey<Block> LEAVES = create("leaves");
	public static final TagKey<Block> FLOWERS = create("flowers");
	public static final TagKey<Block> CROPS = create("crops");
	public static final TagKey<Block> CAVE_VINES = create("cave_vines");
	public static final TagKey<Block> BASE_STONE_OVERWORLD = create("base_stone_overworld");
	public static final TagKey<Block> DIRT = create("dirt");
	public static final TagKey<Block> MUD = create("mud");
	public static final TagKey<Block> GRASS_BLOCKS = create("grass_blocks");

	private BlockTags() {
	}

	private static TagKey<Block> create(String name) {
		return TagKey.create(Registries.BLOCK, Identifier.withDefaultNamespace(name));
	}
}
