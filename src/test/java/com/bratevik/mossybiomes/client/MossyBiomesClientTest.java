/*
 * Runs every client entrypoint once, then reads block colours from a region whose biome at one
 * column has a chosen grass colour. The tests cover the moss tint blend, the fallback when no
 * world is given, and that moss block and moss carpet share one tint source.
 */
package com.bratevik.mossybiomes.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.rendering.v1.BlockColorRegistry;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.color.block.BlockColors;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.GrassColor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class MossyBiomesClientTest {
	private static final BlockPos POS = new BlockPos(0, 64, 0);

	@BeforeAll
	static void startClient() {
		// Mods start before the client entrypoints run, and those entrypoints fill the tint
		// sources that BlockColors reads.
		MinecraftServer.startMods();
		FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class).forEach(ClientModInitializer::onInitializeClient);
	}

	/**
	 * A fresh region per call keeps a biome set by one test from reaching another.
	 */
	private static int colorIn(int grassColor, Block block) {
		WorldGenRegion world = new WorldGenRegion(63);
		// setBiome takes only x and z, so the grass colour covers the whole column holding POS.
		world.setBiome(POS.getX(), POS.getZ(), new Biome(grassColor));
		return BlockColors.getColor(block.defaultBlockState(), world, POS);
	}

	@Test
	void mossBlendsTheBiomeGrassColourAndStaysOpaque() {
		// Red: round(111 * 0.45 + 191 * 0.55) = 155; green 175 -> 184; blue 63 -> 133.
		assertEquals(0xFF9BB885, colorIn(0xBFBFBF, Blocks.MOSS_CARPET));
	}

	@Test
	void withoutAWorldTheDefaultGrassColourIsBlended() {
		// A null world and position must give the same colour as a biome whose grass is the
		// default grass colour.
		assertEquals(colorIn(GrassColor.getDefaultColor(), Blocks.MOSS_CARPET), BlockColors.getColor(Blocks.MOSS_CARPET.defaultBlockState(), null, null));
	}

	@Test
	void mossBlockGetsTheSameTintSource() {
		// assertSame demands the identical tint source object for both blocks, not just an equal
		// colour.
		assertSame(BlockColorRegistry.get(Blocks.MOSS_CARPET).getFirst(), BlockColorRegistry.get(Blocks.MOSS_BLOCK).getFirst());
		assertEquals(0xFF9BB885, colorIn(0xBFBFBF, Blocks.MOSS_BLOCK));
	}
}
