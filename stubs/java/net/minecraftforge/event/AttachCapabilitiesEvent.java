// Stand-in for Forge 47 (not the real Forge): posted when an object is made, so mods attach capability providers to it.
package net.minecraftforge.event;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.eventbus.api.GenericEvent;

public class AttachCapabilitiesEvent<T> extends GenericEvent<T> {
    private final T object;
    private final Map<ResourceLocation, ICapabilityProvider> capabilities = new LinkedHashMap<>();
    private final List<Runnable> listeners = new ArrayList<>();

    public AttachCapabilitiesEvent(Class<T> type, T object) {
        super(type);
        this.object = object;
    }

    public T getObject() { return object; }

    public void addCapability(ResourceLocation key, ICapabilityProvider provider) {
        // A repeated key replaces the provider here, where Forge throws on a duplicate key.
        capabilities.put(key, provider);
    }

    /** Runs when the object's capabilities are invalidated (an entity's, when it is removed). */
    public void addListener(Runnable listener) { listeners.add(listener); }

    public Map<ResourceLocation, ICapabilityProvider> getCapabilities() { return capabilities; }
    public List<Runnable> getListeners() { return listeners; }
}
