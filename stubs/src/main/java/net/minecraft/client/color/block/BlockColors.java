// Stand-in for Minecraft 26.1's block renderer colouring: reads a block's model from the resources
// on the classpath and asks the block's registered tint source for the tintindex of its faces.
package net.minecraft.client.color.block;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.BlockColorRegistry;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockState;

public final class BlockColors {
	private BlockColors() {
	}

	/** The colour of the first tinted face of the block's model; -1 (untinted) when none asks. Level may be null. */
	public static int getColor(BlockState state, BlockAndTintGetter level, BlockPos pos) {
		Identifier id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
		URL model = ClassLoader.getSystemResource("assets/" + id.namespace() + "/models/block/" + id.path() + ".json");
		if (model == null) {
			return -1;
		}
		try (Reader reader = new InputStreamReader(model.openStream())) {
			JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
			List<BlockTintSource> sources = BlockColorRegistry.get(state.getBlock());
			for (JsonElement element : json.has("elements") ? json.getAsJsonArray("elements") : List.<JsonElement>of()) {
				for (JsonElement face : element.getAsJsonObject().getAsJsonObject("faces").asMap().values()) {
					JsonElement tintIndex = face.getAsJsonObject().get("tintindex");
					if (tintIndex != null && tintIndex.getAsInt() < sources.size()) {
						BlockTintSource source = sources.get(tintIndex.getAsInt());
						return level == null ? source.color(state) : source.colorInWorld(state, level, pos);
					}
				}
			}
			return -1;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
