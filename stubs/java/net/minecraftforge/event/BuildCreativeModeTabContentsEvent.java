// Stand-in for Forge 47 (not the real Forge): posted on mod buses for each creative tab so mods add their items.
package net.minecraftforge.event;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.Event;

public class BuildCreativeModeTabContentsEvent extends Event {
    private final CreativeModeTab tab;
    private final ResourceKey<CreativeModeTab> tabKey;

    public BuildCreativeModeTabContentsEvent(CreativeModeTab tab, ResourceKey<CreativeModeTab> tabKey) {
        this.tab = tab;
        this.tabKey = tabKey;
    }

    public ResourceKey<CreativeModeTab> getTabKey() { return tabKey; }

    /** accept (CreativeModeTab.Output) */
    public void m_246267_(ItemStack stack, CreativeModeTab.TabVisibility visibility) {
        // Ignores the visibility, which Forge uses to choose between the tab and search lists.
        tab.getDisplayItems().add(stack);
    }
}
