// Stand-in for Minecraft 1.20.1 (not the real game): a server's registries by registry key.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceKey;

public class RegistryAccess {
    private final Map<ResourceKey<?>, Registry<?>> registries = new LinkedHashMap<>();

    /**
     * Not a game method; a repeated key replaces the earlier registry.
     */
    public <T> RegistryAccess with(Registry<T> registry) {
        registries.put(registry.key(), registry);
        return this;
    }

    /** registryOrThrow */
    @SuppressWarnings("unchecked")
    public <T> Registry<T> m_175515_(ResourceKey<? extends Registry<? extends T>> key) {
        Registry<?> registry = registries.get(key);
        if (registry == null) throw new IllegalStateException("Missing registry: " + key);
        return (Registry<T>) registry;
    }
}
