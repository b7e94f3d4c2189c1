/*
 * Client-side tinting for moss carpet and moss block. One tint source is registered for both and
 * mixes a fixed moss green with a grass color. In the world that grass color is the averaged biome
 * grass color at the position; otherwise it is the default grass color.
 */
package com.bratevik.mossybiomes.client;

import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.rendering.v1.BlockColorRegistry;
import net.minecraft.client.color.block.BlockTintSource;
import net.minecraft.client.renderer.BiomeColors;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.core.BlockPos;
import net.minecraft.util.ARGB;
import net.minecraft.world.level.GrassColor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class MossyBiomesClient implements ClientModInitializer {
	private static final int DEFAULT_MOSS_GREEN = 0x6FAF3F;
	/**
	 * Weight of the biome color in each channel; the fixed green keeps the remaining 0.45.
	 */
	private static final float BIOME_TINT_INFLUENCE = 0.55F;

	@Override
	public void onInitializeClient() {
		BlockColorRegistry.register(List.of(new MossCarpetTintSource()),
				Blocks.MOSS_CARPET,
				Blocks.MOSS_BLOCK);
	}

	private static final class MossCarpetTintSource implements BlockTintSource {
		@Override
		public int color(BlockState state) {
			return tintMoss(GrassColor.getDefaultColor());
		}

		@Override
		public int colorInWorld(BlockState state, BlockAndTintGetter level, BlockPos pos) {
			return tintMoss(BiomeColors.getAverageGrassColor(level, pos));
		}

		/**
		 * Both inputs are forced opaque, and the result alpha is fixed at 255, so input alpha
		 * never reaches the tint.
		 */
		private static int tintMoss(int biomeColor) {
			int base = ARGB.opaque(DEFAULT_MOSS_GREEN);
			int biome = ARGB.opaque(biomeColor);
			return ARGB.color(255,
					blendChannel(ARGB.red(base), ARGB.red(biome)),
					blendChannel(ARGB.green(base), ARGB.green(biome)),
					blendChannel(ARGB.blue(base), ARGB.blue(biome)));
		}

		/**
		 * Linear mix per channel. For example, base red 0x6F is 111, so with a biome red of 0 it
		 * gives round(111 × 0.45) = round(49.95) = 50; the clamp keeps results in 0–255.
		 */
		private static int blendChannel(int base, int biome) {
			return Math.clamp(Math.round(base * (1.0F - BIOME_TINT_INFLUENCE) + biome * BIOME_TINT_INFLUENCE), 0, 255);
		}
	}
}
