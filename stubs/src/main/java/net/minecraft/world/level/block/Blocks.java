// Stand-in for Minecraft 26.1's Blocks: the vanilla blocks in use, registered as the game does,
// with their vanilla memberships of the block tags in use.
package net.minecraft.world.level.block;

import java.util.List;
import java.util.function.Function;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * A subset of Minecraft's blocks; most are plain Block with only air, liquid or no-collision
 * traits, not the game's subclasses, so plants survive on any block and slabs count as full
 * blocks.
 */
public final class Blocks {
	public static final Block AIR = register("air", Block::new, BlockBehaviour.Properties.of().air());
	public static final Block STONE = solid("stone");
	public static final Block GRANITE = solid("granite");
	public static final Block DIORITE = solid("diorite");
	public static final Block ANDESITE = solid("andesite");
	public static final Block TUFF = solid("tuff");
	public static final Block DEEPSLATE = solid("deepslate");
	public static final Block COBBLESTONE = solid("cobblestone");
	public static final Block MOSSY_COBBLESTONE = solid("mossy_cobblestone");
	public static final Block GRASS_BLOCK = solid("grass_block");
	public static final Block COARSE_DIRT = solid("coarse_dirt");
	public static final Block PODZOL = solid("podzol");
	public static final Block ROOTED_DIRT = solid("rooted_dirt");
	public static final Block DIRT_PATH = solid("dirt_path");
	public static final Block GRAVEL = solid("gravel");
	public static final Block SPRUCE_PLANKS = solid("spruce_planks");
	/**
	 * A plain full block here, with no type or waterlogged property, where Minecraft's bottom slab
	 * has a top face that is not sturdy.
	 */
	public static final Block SPRUCE_SLAB = solid("spruce_slab");
	public static final Block DARK_OAK_PLANKS = solid("dark_oak_planks");
	public static final Block DARK_OAK_SLAB = solid("dark_oak_slab");
	public static final Block OAK_LOG = register("oak_log", RotatedPillarBlock::new, BlockBehaviour.Properties.of());
	public static final Block SPRUCE_LOG = register("spruce_log", RotatedPillarBlock::new, BlockBehaviour.Properties.of());
	public static final Block STRIPPED_SPRUCE_LOG = register("stripped_spruce_log", RotatedPillarBlock::new, BlockBehaviour.Properties.of());
	/**
	 * Plain Block here, without the distance, persistent and waterlogged properties of Minecraft's
	 * leaves.
	 */
	public static final Block OAK_LEAVES = solid("oak_leaves");
	/**
	 * Has no level property, unlike Minecraft's water block; it yields water's fluid state only
	 * through its liquid trait.
	 */
	public static final Block WATER = register("water", Block::new, BlockBehaviour.Properties.of().liquid());
	public static final Block SHORT_GRASS = plant("short_grass");
	public static final Block TALL_GRASS = plant("tall_grass");
	public static final Block FERN = plant("fern");
	public static final Block LARGE_FERN = plant("large_fern");
	public static final Block DEAD_BUSH = plant("dead_bush");
	public static final Block POPPY = plant("poppy");
	public static final Block RED_MUSHROOM = plant("red_mushroom");
	public static final Block BROWN_MUSHROOM = plant("brown_mushroom");
	public static final Block OAK_SAPLING = plant("oak_sapling");
	public static final Block SPRUCE_SAPLING = plant("spruce_sapling");
	public static final Block BIRCH_SAPLING = plant("birch_sapling");
	public static final Block JUNGLE_SAPLING = plant("jungle_sapling");
	public static final Block ACACIA_SAPLING = plant("acacia_sapling");
	public static final Block DARK_OAK_SAPLING = plant("dark_oak_sapling");
	public static final Block MANGROVE_PROPAGULE = plant("mangrove_propagule");
	public static final Block CHERRY_SAPLING = plant("cherry_sapling");
	public static final Block SNOW = plant("snow");
	public static final Block VINE = plant("vine");
	public static final Block GLOW_LICHEN = plant("glow_lichen");
	public static final Block HANGING_ROOTS = plant("hanging_roots");
	public static final Block LEAF_LITTER = plant("leaf_litter");
	public static final Block MOSS_BLOCK = solid("moss_block");
	public static final Block MOSS_CARPET = register("moss_carpet", CarpetBlock::new, BlockBehaviour.Properties.of().noCollision());

	static {
		// Each tag holds only the blocks listed here, whereas Minecraft fills tags from data with
		// many more members, DIRT for one also holding plain dirt and mud.
		tag(BlockTags.LOGS, OAK_LOG, SPRUCE_LOG, STRIPPED_SPRUCE_LOG);
		tag(BlockTags.OVERWORLD_NATURAL_LOGS, OAK_LOG, SPRUCE_LOG);
		tag(BlockTags.LEAVES, OAK_LEAVES);
		tag(BlockTags.FLOWERS, POPPY);
		tag(BlockTags.BASE_STONE_OVERWORLD, STONE, GRANITE, DIORITE, ANDESITE, TUFF, DEEPSLATE);
		tag(BlockTags.DIRT, GRASS_BLOCK, PODZOL, COARSE_DIRT, ROOTED_DIRT, MOSS_BLOCK);
		tag(BlockTags.GRASS_BLOCKS, GRASS_BLOCK);
	}

	private Blocks() {
	}

	public static Block register(String name, Function<BlockBehaviour.Properties, Block> factory, BlockBehaviour.Properties properties) {
		return Registry.register(BuiltInRegistries.BLOCK, Identifier.withDefaultNamespace(name), factory.apply(properties));
	}

	private static Block solid(String name) {
		return register(name, Block::new, BlockBehaviour.Properties.of());
	}

	private static Block plant(String name) {
		return register(name, Block::new, BlockBehaviour.Properties.of().noCollision());
	}

	private static void tag(TagKey<Block> tag, Block... members) {
		BuiltInRegistries.BLOCK.bindTag(tag, List.of(members));
	}
}
