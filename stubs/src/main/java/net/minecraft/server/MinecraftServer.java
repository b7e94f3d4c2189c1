// Stand-in for Minecraft 26.1's server: starts the mods once, loads the data on the classpath into
// fresh registries (biome tags, configured and placed features), applies the biome modifications
// and decorates chunks step by step with the placed features of their biome.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.lang.invoke.MethodHandles;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.biome.v1.BiomeModifications;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.levelgen.placement.PlacementModifier;

public final class MinecraftServer {
	private static boolean modsStarted;

	public final Registry<Biome> biomes = new Registry<>(Registries.BIOME);
	public final Registry<ConfiguredFeature<?, ?>> configuredFeatures = new Registry<>(Registries.CONFIGURED_FEATURE);
	public final Registry<PlacedFeature> placedFeatures = new Registry<>(Registries.PLACED_FEATURE);
	private final long seed;

	public MinecraftServer(long seed) throws IOException {
		this.seed = seed;
		startMods();
		Biomes.OVERWORLD.forEach((key, grassColor) -> Registry.register(biomes, key.identifier(), new Biome(grassColor)));
		Registry.register(biomes, Biomes.NETHER_WASTES.identifier(), new Biome(0xBFB755));
		// Each tag id keeps only the last file read for it, whereas Minecraft merges tag files of
		// the same name from all packs unless one sets replace.
		for (Map.Entry<Identifier, JsonObject> tag : readData("tags/worldgen/biome").entrySet()) {
			List<Biome> members = new ArrayList<>();
			for (JsonElement member : tag.getValue().getAsJsonArray("values")) {
				// Only plain biome ids are accepted here; Minecraft also allows #tag references
				// and {id, required} entries, which fail in this stub.
				members.add(require(biomes, Identifier.parse(member.getAsString()), tag.getKey()));
			}
			biomes.bindTag(TagKey.create(Registries.BIOME, tag.getKey()), members);
		}
		for (Map.Entry<Identifier, JsonObject> configured : readData("worldgen/configured_feature").entrySet()) {
			Feature<?> feature = require(BuiltInRegistries.FEATURE, Identifier.parse(configured.getValue().get("type").getAsString()), configured.getKey());
			Registry.register(configuredFeatures, configured.getKey(), feature.configure(configured.getValue().get("config"))
					.getOrThrow());
		}
		for (Map.Entry<Identifier, JsonObject> placed : readData("worldgen/placed_feature").entrySet()) {
			List<PlacementModifier> placement = new ArrayList<>();
			for (JsonElement modifier : placed.getValue().getAsJsonArray("placement")) {
				placement.add(PlacementModifier.decode(modifier.getAsJsonObject()).getOrThrow());
			}
			// The feature must be an id string here, whereas Minecraft also accepts an inline
			// configured feature object.
			Registry.register(placedFeatures, placed.getKey(), new PlacedFeature(
					require(configuredFeatures, Identifier.parse(placed.getValue().get("feature").getAsString()), placed.getKey()), placement));
		}
		BiomeModifications.apply(biomes);
	}

	/** Registers the vanilla blocks, then calls every main entrypoint, once per run, as Fabric Loader does. */
	public static synchronized void startMods() {
		if (!modsStarted) {
			modsStarted = true;
			try {
				MethodHandles.lookup().ensureInitialized(Blocks.class);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
			FabricLoader.getInstance().getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
		}
	}

	/** Runs each placed feature of the chunk's biome, step by step; says which ran and the moss carpets each left. */
	public Map<ResourceKey<PlacedFeature>, List<BlockPos>> decorate(WorldGenRegion region, int chunkX, int chunkZ) {
		region.setCenter(chunkX, chunkZ, 1);
		Biome biome = region.getBiome(new BlockPos(chunkX * 16 + 8, 0, chunkZ * 16 + 8));
		Map<ResourceKey<PlacedFeature>, List<BlockPos>> ran = new LinkedHashMap<>();
		for (GenerationStep.Decoration step : GenerationStep.Decoration.values()) {
			List<ResourceKey<PlacedFeature>> features = biome.features(step);
			for (int index = 0; index < features.size(); index++) {
				// Mixes the seed, chunk, step and index with plain XOR, whereas Minecraft derives
				// each feature's seed through WorldgenRandom's decoration and feature seeds, so
				// the same world seed places features differently here.
				long featureSeed = seed ^ chunkX * 341873128712L ^ chunkZ * 132897987541L ^ (step.ordinal() * 10000L + index);
				ran.put(features.get(index), place(features.get(index), region, chunkX, chunkZ, RandomSource.create(featureSeed)));
			}
		}
		return ran;
	}

	/** Runs one placed feature from the chunk's corner and returns the moss carpets it left. */
	public List<BlockPos> place(ResourceKey<PlacedFeature> key, WorldGenRegion region, int chunkX, int chunkZ, RandomSource random) {
		region.changes().clear();
		ChunkGenerator generator = new ChunkGenerator(region.getLevel().getSeaLevel());
		require(placedFeatures, key.identifier(), key.identifier()).place(region, generator, random, new BlockPos(chunkX * 16, 0, chunkZ * 16));
		return region.changes().stream().distinct().filter(pos -> region.getBlockState(pos).is(Blocks.MOSS_CARPET)).toList();
	}

	private static <T> T require(Registry<T> registry, Identifier id, Identifier user) {
		T value = registry.getValue(id);
		if (value == null) {
			throw new IllegalStateException("Unknown " + registry.key().identifier() + " " + id + " in " + user);
		}
		return value;
	}

	/** Every data/<namespace>/<directory>/**.json on the classpath, by id. */
	private static Map<Identifier, JsonObject> readData(String directory) throws IOException {
		Map<Identifier, JsonObject> files = new LinkedHashMap<>();
		for (URL url : Collections.list(ClassLoader.getSystemResources("data"))) {
			try (Stream<Path> namespaces = Files.list(path(url))) {
				for (Path namespace : namespaces.toList()) {
					Path root = namespace.resolve(directory);
					if (!Files.isDirectory(root)) {
						continue;
					}
					try (Stream<Path> walk = Files.walk(root)) {
						for (Path file : walk.filter(file -> file.toString().endsWith(".json")).sorted().toList()) {
							String path = root.relativize(file).toString();
							Identifier id = Identifier.fromNamespaceAndPath(namespace.getFileName().toString().replace("/", ""),
									path.substring(0, path.length() - ".json".length()));
							try (Reader reader = Files.newBufferedReader(file)) {
								files.put(id, JsonParser.parseReader(reader).getAsJsonObject());
							}
						}
					}
				}
			}
		}
		return files;
	}

	private static Path path(URL url) throws IOException {
		try {
			URI uri = url.toURI();
			if (uri.getScheme().equals("jar")) {
				try {
					FileSystems.newFileSystem(uri, Map.of());
				} catch (FileSystemAlreadyExistsException alreadyOpen) {
					// Read by an earlier load.
				}
			}
			return Path.of(uri);
		} catch (URISyntaxException e) {
			throw new IOException(e);
		}
	}
}
