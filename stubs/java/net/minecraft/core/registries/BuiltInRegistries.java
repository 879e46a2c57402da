// Stand-in for Minecraft 1.20.1 (not the real game): the registries filled while mods load.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.enchantment.Enchantment;

/**
 * Holds only five of the game's built-in registries.
 */
public final class BuiltInRegistries {
    /** ENTITY_TYPE */
    public static final Registry<EntityType<?>> f_256780_ = new Registry<>(Registries.f_256939_);
    public static final Registry<Item> ITEM = new Registry<>(Registries.ITEM);
    public static final Registry<MobEffect> MOB_EFFECT = new Registry<>(Registries.MOB_EFFECT);
    public static final Registry<Enchantment> ENCHANTMENT = new Registry<>(Registries.f_256762_);
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = new Registry<>(Registries.CREATIVE_MODE_TAB);

    private BuiltInRegistries() {}
}
