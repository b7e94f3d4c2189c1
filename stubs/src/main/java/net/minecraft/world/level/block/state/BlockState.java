// Stand-in for Minecraft 26.1's BlockState: a block with property values.
package net.minecraft.world.level.block.state;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

/**
 * Traits come from the block alone: isFaceSturdy ignores level, position and face, and only liquid
 * blocks hold a fluid.
 */
public final class BlockState {
	private final Block block;
	private final Map<Property<?>, Object> values;

	public BlockState(Block block, Map<Property<?>, Object> values) {
		this.block = block;
		this.values = values;
	}

	private BlockBehaviour.Properties properties() {
		BlockBehaviour behaviour = block;
		return behaviour.properties;
	}

	public Block getBlock() {
		return block;
	}

	public boolean is(Block other) {
		return block == other;
	}

	public boolean is(TagKey<Block> tag) {
		return BuiltInRegistries.BLOCK.is(block, tag);
	}

	public boolean isAir() {
		return properties().air;
	}

	public boolean blocksMotion() {
		return properties().solid;
	}

	public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction face) {
		return properties().solid;
	}

	public boolean canSurvive(LevelReader level, BlockPos pos) {
		return block.canSurvive(this, level, pos);
	}

	public FluidState getFluidState() {
		return (properties().liquid ? Fluids.WATER : Fluids.EMPTY).defaultFluidState();
	}

	public boolean hasProperty(Property<?> property) {
		return values.containsKey(property);
	}

	@SuppressWarnings("unchecked")
	public <T> T getValue(Property<T> property) {
		if (!values.containsKey(property)) {
			throw new IllegalArgumentException("Cannot get property " + property.getName() + " as it does not exist in " + block);
		}
		return (T) values.get(property);
	}

	/**
	 * Accepts a property the block lacks, where Minecraft throws, and builds a new state on every
	 * call.
	 */
	public <T> BlockState setValue(Property<T> property, T value) {
		Map<Property<?>, Object> changed = new HashMap<>(values);
		changed.put(property, value);
		return new BlockState(block, changed);
	}
}
