// Stand-in for Forge 47 (not the real Forge): a registry as Forge names it to DeferredRegister.
package net.minecraftforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;

public interface IForgeRegistry<T> {
    ResourceKey<Registry<T>> getRegistryKey();
}
