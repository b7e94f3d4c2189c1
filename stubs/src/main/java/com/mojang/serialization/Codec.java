// Stand-in for DataFixerUpper's Codec: decodes from a gson JsonElement only.
package com.mojang.serialization;

import com.google.gson.JsonElement;

public interface Codec<A> {
	/**
	 * Reads gson only and ignores ops, unlike DataFixerUpper, whose parse works over any
	 * DynamicOps format.
	 */
	DataResult<A> parse(JsonOps ops, JsonElement input);

	default MapCodec<A> fieldOf(String name) {
		return new MapCodec<>(name, this);
	}

	static Codec<Integer> intRange(int min, int max) {
		return (ops, input) -> number(input).flatMap(value -> value.intValue() >= min && value.intValue() <= max
				? DataResult.success(value.intValue())
				: DataResult.error(() -> "Value " + value.intValue() + " outside of range [" + min + ":" + max + "]"));
	}

	static Codec<Float> floatRange(float min, float max) {
		return (ops, input) -> number(input).flatMap(value -> value.floatValue() >= min && value.floatValue() <= max
				? DataResult.success(value.floatValue())
				: DataResult.error(() -> "Value " + value.floatValue() + " outside of range [" + min + ":" + max + "]"));
	}

	private static DataResult<Number> number(JsonElement input) {
		return input.isJsonPrimitive() && input.getAsJsonPrimitive().isNumber()
				? DataResult.success(input.getAsNumber())
				: DataResult.error(() -> "Not a number: " + input);
	}
}
