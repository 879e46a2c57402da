// Stand-in for Minecraft 1.20.1 (not the real game): a stack of an item with its enchantments.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.item.enchantment.Enchantment;

public class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null);
    private final Item item;
    private final Map<Enchantment, Integer> enchantments = new HashMap<>();

    public ItemStack(Item item) {
        this.item = item;
    }

    public Item getItem() { return item; }
    /**
     * Only a null item is empty; the game also checks air and count.
     */
    public boolean isEmpty() { return item == null; }

    public void enchant(Enchantment enchantment, int level) {
        enchantments.put(enchantment, level);
    }

    public int getEnchantmentLevel(Enchantment enchantment) {
        return enchantments.getOrDefault(enchantment, 0);
    }
}
