// Stand-in for Minecraft 26.1's Block: a block type with its default state.
package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Has no state definition: the default state starts with no properties, and states are new objects
 * rather than Minecraft's shared canonical instances.
 */
public class Block extends BlockBehaviour {
	public static final int UPDATE_CLIENTS = 2;
	public static final int UPDATE_ALL = 3;

	private BlockState defaultState = new BlockState(this, Map.of());

	public Block(BlockBehaviour.Properties properties) {
		super(properties);
	}

	protected final void registerDefaultState(BlockState state) {
		defaultState = state;
	}

	public final BlockState defaultBlockState() {
		return defaultState;
	}

	@Override
	public String toString() {
		return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}";
	}
}
