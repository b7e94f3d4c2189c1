// Stand-in for Minecraft 26.1's BlockBehaviour: the block traits that world generation reads.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelReader;

public abstract class BlockBehaviour {
	final Properties properties;

	protected BlockBehaviour(Properties properties) {
		this.properties = properties;
	}

	protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
		return true;
	}

	public static class Properties {
		boolean air;
		boolean liquid;
		/** A full block: blocks motion and has sturdy faces. */
		boolean solid = true;

		public static Properties of() {
			return new Properties();
		}

		public Properties air() {
			air = true;
			return noCollision();
		}

		public Properties liquid() {
			liquid = true;
			return noCollision();
		}

		public Properties noCollision() {
			solid = false;
			return this;
		}
	}
}
