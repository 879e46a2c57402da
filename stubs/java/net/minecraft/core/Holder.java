// Stand-in for Minecraft 1.20.1 (not the real game): a registry entry (Reference) or a plain value (direct).
package net.minecraft.core;

import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public interface Holder<T> {
    /** unwrapKey: empty for a direct holder. */
    Optional<ResourceKey<T>> m_203543_();

    /** is(tag) */
    boolean m_203656_(TagKey<T> tag);

    /**
     * The game's Holder interface also has value(); this stub's does not, so a direct holder
     * cannot give its value back.
     */
    static <T> Holder<T> direct(T value) {
        return new Holder<>() {
            public Optional<ResourceKey<T>> m_203543_() { return Optional.empty(); }
            public boolean m_203656_(TagKey<T> tag) { return false; }
        };
    }

    final class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private final T value;
        private Set<TagKey<T>> tags = Set.of();

        Reference(ResourceKey<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        public ResourceKey<T> key() { return key; }
        public T value() { return value; }
        public Optional<ResourceKey<T>> m_203543_() { return Optional.of(key); }
        public boolean m_203656_(TagKey<T> tag) { return tags.contains(tag); }
        void bindTags(Set<TagKey<T>> newTags) { tags = Set.copyOf(newTags); }
    }
}
