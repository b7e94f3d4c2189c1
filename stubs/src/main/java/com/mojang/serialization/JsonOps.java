// Stand-in for DataFixerUpper's JsonOps: names the gson format that Codec.parse reads.
package com.mojang.serialization;

public final class JsonOps {
	public static final JsonOps INSTANCE = new JsonOps();

	private JsonOps() {
	}
}
