// Stand-in for Minecraft 26.1's FeatureConfiguration: marks a feature's settings.
package net.minecraft.world.level.levelgen.feature.configurations;

public interface FeatureConfiguration {
}
