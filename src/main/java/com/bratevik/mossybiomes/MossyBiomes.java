/*
 * Fabric entry point for the common side: on load it runs world-generation setup once, then logs
 * that startup finished.
 */
package com.bratevik.mossybiomes;

import com.bratevik.mossybiomes.worldgen.ModWorldGeneration;

import net.fabricmc.api.ModInitializer;
import net.minecraft.resources.Identifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MossyBiomes implements ModInitializer {
	public static final String MOD_ID = "mossybiomes";

	public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

	@Override
	public void onInitialize() {
		ModWorldGeneration.initialize();

		LOGGER.info("Mossy Biomes initialized");
	}

	/**
	 * Builds identifiers in the mod namespace; tags, feature keys and the feature registration all
	 * go through it.
	 */
	public static Identifier id(String path) {
		return Identifier.fromNamespaceAndPath(MOD_ID, path);
	}
}
