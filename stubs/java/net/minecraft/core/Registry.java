// Stand-in for Minecraft 1.20.1 (not the real game): a registry of values by id, with holders and bound tags.
package net.minecraft.core;

import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class Registry<T> implements Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    /**
     * A repeated id or value silently replaces the entry; vanilla's registry throws on a duplicate
     * key.
     */
    public Holder.Reference<T> register(ResourceLocation id, T value) {
        Holder.Reference<T> holder = new Holder.Reference<>(ResourceKey.m_135785_(key, id), value);
        byId.put(id, holder);
        byValue.put(value, holder);
        return holder;
    }

    /** getKey: the value's id, null when it is not registered here. */
    public ResourceLocation m_7981_(T value) {
        Holder.Reference<T> holder = byValue.get(value);
        return holder == null ? null : holder.key().m_135782_();
    }

    /** get: the value registered under the id, null when absent. */
    public T m_7745_(ResourceLocation id) {
        Holder.Reference<T> holder = id == null ? null : byId.get(id);
        return holder == null ? null : holder.value();
    }

    /** getHolder */
    public Optional<Holder.Reference<T>> m_203636_(ResourceKey<T> resourceKey) {
        return Optional.ofNullable(byId.get(resourceKey.m_135782_()));
    }

    public Set<ResourceLocation> keySet() {
        return Collections.unmodifiableSet(byId.keySet());
    }

    /** Replaces every entry's tags: tag id to the ids of its members (already expanded). */
    public void bindTags(Map<ResourceLocation, Set<ResourceLocation>> tags) {
        Map<ResourceLocation, Set<TagKey<T>>> perEntry = new LinkedHashMap<>();
        tags.forEach((tagId, members) -> members.forEach(member ->
                perEntry.computeIfAbsent(member, ignored -> new HashSet<>()).add(TagKey.m_203882_(key, tagId))));
        byId.forEach((id, holder) -> holder.bindTags(perEntry.getOrDefault(id, Set.of())));
    }

    public boolean isTagged(T value, TagKey<T> tag) {
        Holder.Reference<T> holder = byValue.get(value);
        return holder != null && holder.m_203656_(tag);
    }

    @Override
    public Iterator<T> iterator() {
        return byId.values().stream().map(Holder.Reference::value).iterator();
    }
}
