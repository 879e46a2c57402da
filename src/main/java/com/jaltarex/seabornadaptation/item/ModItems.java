/*
 * Holds the mod's deferred item register and its single entry, the adaptation observer. The
 * entry's supplier builds the item from Properties with m_41487_(1); the item is created only when
 * the register runs that supplier.
 */
package com.jaltarex.seabornadaptation.item;

import com.jaltarex.seabornadaptation.SeabornAdaptation;

import net.minecraft.world.item.Item;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModItems {
    public static final DeferredRegister<Item> ITEMS =
        DeferredRegister.create(ForgeRegistries.ITEMS, SeabornAdaptation.MOD_ID);

    public static final RegistryObject<Item> ADAPTATION_OBSERVER =
        ITEMS.register("adaptation_observer", () -> new AdaptationObserverItem(new Item.Properties().m_41487_(1)));

    private ModItems() {
    }
}
