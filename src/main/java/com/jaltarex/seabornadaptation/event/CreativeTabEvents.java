/*
 * Adds one observer item stack to a single creative tab, the one keyed
 * caerula_arbor:caerula_items, when tab contents are built; build events for every other tab are
 * ignored.
 */
package com.jaltarex.seabornadaptation.event;

import com.jaltarex.seabornadaptation.SeabornAdaptation;
import com.jaltarex.seabornadaptation.item.ModItems;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = SeabornAdaptation.MOD_ID, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class CreativeTabEvents {
    private static final ResourceLocation CAERULA_ITEMS =
        new ResourceLocation("caerula_arbor", "caerula_items");

    private CreativeTabEvents() {
    }

    @SubscribeEvent
    public static void addObserverToCaerulaTab(BuildCreativeModeTabContentsEvent event) {
        // Compares against the constant location only, so if no tab with that key is built, the
        // item is added to no tab here.
        if (!CAERULA_ITEMS.equals(event.getTabKey().m_135782_())) {
            return;
        }

        // The item registry object is read here, at tab-build time, rather than when the class
        // loads.
        event.m_246267_(new ItemStack(ModItems.ADAPTATION_OBSERVER.get()), CreativeModeTab.TabVisibility.PARENT_AND_SEARCH_TABS);
    }
}
