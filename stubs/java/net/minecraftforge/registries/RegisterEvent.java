// Stand-in for Forge 47 (not the real Forge): posted on mod buses once per registry so mods register their entries.
package net.minecraftforge.registries;

import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.Event;

public class RegisterEvent extends Event {
    private final Registry<?> registry;

    public RegisterEvent(Registry<?> registry) {
        this.registry = registry;
    }

    public ResourceKey<? extends Registry<?>> getRegistryKey() {
        return registry.key();
    }

    @SuppressWarnings("unchecked")
    public <T> T register(ResourceKey<? extends Registry<T>> key, ResourceLocation id, Supplier<T> value) {
        // The key argument is ignored; Forge registers only when it matches this event's registry.
        T made = value.get();
        ((Registry<T>) registry).register(id, made);
        return made;
    }
}
