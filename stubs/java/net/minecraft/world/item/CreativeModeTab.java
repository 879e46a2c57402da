// Stand-in for Minecraft 1.20.1 (not the real game): a creative inventory tab and the stacks put into it.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class CreativeModeTab {
    public enum TabVisibility { PARENT_AND_SEARCH_TABS }

    public static final CreativeModeTab COMBAT = vanilla("combat");
    public static final CreativeModeTab TOOLS_AND_UTILITIES = vanilla("tools_and_utilities");
    public static final CreativeModeTab SPAWN_EGGS = vanilla("spawn_eggs");

    private final List<ItemStack> displayItems = new ArrayList<>();

    private static CreativeModeTab vanilla(String name) {
        CreativeModeTab tab = new CreativeModeTab();
        BuiltInRegistries.CREATIVE_MODE_TAB.register(new ResourceLocation("minecraft", name), tab);
        return tab;
    }

    /**
     * A plain mutable list, where the game fills tab contents from its generator.
     */
    public List<ItemStack> getDisplayItems() {
        return displayItems;
    }
}
