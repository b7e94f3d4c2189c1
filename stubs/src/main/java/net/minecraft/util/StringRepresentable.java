// Stand-in for Minecraft 26.1's StringRepresentable: enums read by their serialized names.
package net.minecraft.util;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.Arrays;
import java.util.function.Supplier;

/**
 * fromEnum reads only a JSON string and ignores the ops it is given, unlike Minecraft's codec,
 * which works through any ops.
 */
public interface StringRepresentable {
	String getSerializedName();

	static <E extends Enum<E> & StringRepresentable> Codec<E> fromEnum(Supplier<E[]> values) {
		return (ops, input) -> {
			String name = input.isJsonPrimitive() && input.getAsJsonPrimitive().isString() ? input.getAsString() : null;
			return Arrays.stream(values.get())
					.filter(value -> value.getSerializedName().equals(name))
					.findFirst()
					.map(DataResult::success)
					.orElseGet(() -> DataResult.error(() -> "Unknown element name: " + input));
		};
	}
}
