/*
 * Decodes moss patch configurations from JSON through MossPatchConfiguration.CODEC, checking that
 * a full object maps field by field onto the record, that a missing key, an out-of-range number or
 * an unknown kind each fail, and that every kind decodes from its lowercase name.
 */
package com.bratevik.mossybiomes.worldgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class MossPatchConfigurationTest {
	/**
	 * Every field is valid here; each failure case alters exactly one of them with String.replace.
	 */
	private static final String FULL = "{\"kind\": \"tree\", \"search_attempts\": 24, \"search_radius\": 8,"
			+ " \"min_patch_size\": 5, \"max_patch_size\": 12, \"dry_placement_chance\": 0.35}";

	private static DataResult<MossPatchConfiguration> decode(String json) {
		return MossPatchConfiguration.CODEC.parse(JsonOps.INSTANCE, JsonParser.parseString(json));
	}

	@Test
	void fullConfigDecodesToTheRecord() {
		// 0.35 is read as a float, so it equals the 0.35F given to the record.
		assertEquals(new MossPatchConfiguration(MossPatchConfiguration.Kind.TREE, 24, 8, 5, 12, 0.35F), decode(FULL).getOrThrow());
	}

	@Test
	void missingKeyOutOfRangeValueAndUnknownKindFail() {
		// The cases drop search_attempts, raise search_radius to 17, raise the chance to 1.5 and
		// name an unknown kind bush.
		for (String invalid : List.of(
				FULL.replace("\"search_attempts\": 24, ", ""),
				FULL.replace("\"search_radius\": 8", "\"search_radius\": 17"),
				FULL.replace("0.35", "1.5"),
				FULL.replace("\"tree\"", "\"bush\""))) {
			// result() is empty for any error, and the JSON text becomes the failure message.
			assertTrue(decode(invalid).result().isEmpty(), invalid);
		}
	}

	@Test
	void everyKindDecodesByItsName() {
		Map.of("tree", MossPatchConfiguration.Kind.TREE,
				"fallen_log", MossPatchConfiguration.Kind.FALLEN_LOG,
				"fallen_log_scan", MossPatchConfiguration.Kind.FALLEN_LOG_SCAN,
				"taiga_village_roof", MossPatchConfiguration.Kind.TAIGA_VILLAGE_ROOF,
				"mossy_cobblestone_scan", MossPatchConfiguration.Kind.MOSSY_COBBLESTONE_SCAN,
				"stone", MossPatchConfiguration.Kind.STONE)
				.forEach((name, kind) -> assertEquals(kind, decode(FULL.replace("\"tree\"", "\"" + name + "\"")).getOrThrow().kind()));
	}
}
