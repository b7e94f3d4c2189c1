/*
 * Checks that starting the mods runs the main entrypoint and registers the mod's feature, that the
 * block registered under the vanilla moss_carpet id is the mod's class, and that placeNaturally
 * writes a carpet only where it can survive.
 */
package com.bratevik.mossybiomes;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bratevik.mossybiomes.block.MossCarpetBlock;
import com.bratevik.mossybiomes.worldgen.NaturalMossFeature;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class MossyBiomesTest {
	@Test
	void mainEntrypointRegistersTheFeature() {
		// Mods start before the assertions, so the feature registry can hold natural_moss_patch
		// when it is read.
		MinecraftServer.startMods();
		// anyMatch passes if any main entrypoint is a MossyBiomes, whatever other mods declare.
		assertTrue(FabricLoader.getInstance().getEntrypoints("main", ModInitializer.class).stream().anyMatch(MossyBiomes.class::isInstance));
		assertInstanceOf(NaturalMossFeature.class, BuiltInRegistries.FEATURE.getValue(MossyBiomes.id("natural_moss_patch")));
	}

	@Test
	void registeredMossCarpetIsTheModsBlock() {
		// The block is looked up by the vanilla id, so this checks the mixin's swap rather than a
		// block of the mod's own.
		assertInstanceOf(MossCarpetBlock.class, BuiltInRegistries.BLOCK.getValue(Identifier.withDefaultNamespace("moss_carpet")));
	}

	@Test
	void placeNaturallySetsCarpetOnGrassAndRefusesOverAir() {
		// Sea level 63, with grass at y 63 giving the carpet at y 64 something to rest on.
		WorldGenRegion world = new WorldGenRegion(63);
		// Flag 2 is UPDATE_CLIENTS, as MossCarpetBlock uses.
		world.setBlock(new BlockPos(0, 63, 0), Blocks.GRASS_BLOCK.defaultBlockState(), 2);
		MossCarpetBlock carpet = (MossCarpetBlock) Blocks.MOSS_CARPET;

		assertTrue(carpet.placeNaturally(world, new BlockPos(0, 64, 0), RandomSource.create(0)));
		assertTrue(world.getBlockState(new BlockPos(0, 64, 0)).is(Blocks.MOSS_CARPET));
		// Only 0, 63, 0 was filled, so the carpet at 4, 64, 4 has nothing below it; canSurvive
		// fails and the && skips setBlock.
		assertFalse(carpet.placeNaturally(world, new BlockPos(4, 64, 4), RandomSource.create(0)));
		assertTrue(world.getBlockState(new BlockPos(4, 64, 4)).isAir());
	}
}
