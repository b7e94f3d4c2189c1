// Stand-in for DataFixerUpper's MapCodec: one named field of a JSON object.
package com.mojang.serialization;

import com.google.gson.JsonObject;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.function.Function;

public record MapCodec<A>(String name, Codec<A> codec) {
	/**
	 * Drops the getter, which DataFixerUpper keeps for encoding.
	 */
	public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
		return new RecordCodecBuilder<>(this);
	}

	public DataResult<A> decode(JsonObject input) {
		return input.has(name)
				? codec.parse(JsonOps.INSTANCE, input.get(name))
				: DataResult.error(() -> "No key " + name + " in " + input);
	}
}
