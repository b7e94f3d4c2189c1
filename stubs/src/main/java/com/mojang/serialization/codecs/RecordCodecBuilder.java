// Stand-in for DataFixerUpper's RecordCodecBuilder: decodes a JSON object field by field into a record.
package com.mojang.serialization.codecs;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;

import java.util.List;
import java.util.function.Function;

public final class RecordCodecBuilder<O, F> {
	private final MapCodec<F> field;

	public RecordCodecBuilder(MapCodec<F> field) {
		this.field = field;
	}

	public static <O> Codec<O> create(Function<Instance<O>, Codec<O>> builder) {
		return builder.apply(new Instance<>());
	}

	public static final class Instance<O> {
		/**
		 * Only a six-field group exists here; DataFixerUpper offers groups of one to sixteen
		 * fields.
		 */
		public <T1, T2, T3, T4, T5, T6> P6<O, T1, T2, T3, T4, T5, T6> group(RecordCodecBuilder<O, T1> t1,
				RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4,
				RecordCodecBuilder<O, T5> t5, RecordCodecBuilder<O, T6> t6) {
			return new P6<>(List.of(t1, t2, t3, t4, t5, t6));
		}
	}

	public interface Function6<T1, T2, T3, T4, T5, T6, R> {
		R apply(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5, T6 t6);
	}

	public record P6<O, T1, T2, T3, T4, T5, T6>(List<RecordCodecBuilder<O, ?>> fields) {
		@SuppressWarnings("unchecked")
		public Codec<O> apply(Instance<O> instance, Function6<T1, T2, T3, T4, T5, T6, O> function) {
			return (ops, input) -> {
				if (!input.isJsonObject()) {
					return DataResult.error(() -> "Not a map: " + input);
				}
				Object[] values = new Object[fields.size()];
				for (int i = 0; i < values.length; i++) {
					try {
						values[i] = fields.get(i).field.decode(input.getAsJsonObject()).getOrThrow();
					} catch (IllegalStateException e) {
						return DataResult.error(e::getMessage);
					}
				}
				return DataResult.success(function.apply((T1) values[0], (T2) values[1], (T3) values[2],
						(T4) values[3], (T5) values[4], (T6) values[5]));
			};
		}
	}
}
