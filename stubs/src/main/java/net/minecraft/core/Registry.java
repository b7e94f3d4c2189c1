// Stand-in for Minecraft 26.1's Registry: values by id, and the tags bound to them.
package net.minecraft.core;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

/**
 * A final class that holds its own maps, whereas Minecraft's Registry is an interface.
 */
public final class Registry<T> {
	private final ResourceKey<? extends Registry<T>> key;
	private final Map<Identifier, T> values = new LinkedHashMap<>();
	private final Map<TagKey<T>, Set<T>> tags = new HashMap<>();

	public Registry(ResourceKey<? extends Registry<T>> key) {
		this.key = key;
	}

	public static <V, T extends V> T register(Registry<V> registry, Identifier id, T value) {
		if (registry.values.putIfAbsent(id, value) != null) {
			throw new IllegalStateException("Duplicate registration for " + id + " in " + registry.key.identifier());
		}
		return value;
	}

	public ResourceKey<? extends Registry<T>> key() {
		return key;
	}

	public T getValue(Identifier id) {
		return values.get(id);
	}

	public Identifier getKey(T value) {
		return values.entrySet().stream().filter(entry -> entry.getValue() == value).map(Map.Entry::getKey).findFirst().orElse(null);
	}

	public Map<Identifier, T> entries() {
		return values;
	}

	public void bindTag(TagKey<T> tag, Collection<T> members) {
		tags.computeIfAbsent(tag, unused -> new HashSet<>()).addAll(members);
	}

	public boolean is(T value, TagKey<T> tag) {
		return tags.getOrDefault(tag, Set.of()).contains(value);
	}
}
