// Stand-in for Minecraft 26.1's ServerLevel: only its sea level is read.
package net.minecraft.server.level;

public class ServerLevel {
	private final int seaLevel;

	public ServerLevel(int seaLevel) {
		this.seaLevel = seaLevel;
	}

	public int getSeaLevel() {
		return seaLevel;
	}
}
