// Stand-in for Minecraft 26.1's PlacementModifier: the two types that the mod's data uses.
package net.minecraft.world.level.levelgen.placement;

import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;

/**
 * Decodes only count and in_square, and reads count only as a plain number, where Minecraft also
 * takes an int provider.
 */
public interface PlacementModifier {
	Stream<BlockPos> getPositions(RandomSource random, BlockPos pos);

	static DataResult<PlacementModifier> decode(JsonObject json) {
		return switch (json.get("type").getAsString()) {
			case "minecraft:count" -> Codec.intRange(0, 256).fieldOf("count").decode(json)
					.map(count -> (random, pos) -> Stream.generate(() -> pos).limit(count));
			case "minecraft:in_square" -> DataResult.success((random, pos) -> Stream.of(pos.offset(random.nextInt(16), 0, random.nextInt(16))));
			default -> DataResult.error(() -> "Unknown placement modifier type " + json.get("type"));
		};
	}
}
