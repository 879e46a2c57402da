// Stand-in for Forge 47 (not the real Forge): the registries mods fill through DeferredRegister.
package net.minecraftforge.registries;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.enchantment.Enchantment;

public final class ForgeRegistries {
    /**
     * Each registry here only answers its key, while Forge's IForgeRegistry also looks up and
     * lists entries.
     */
    public static final IForgeRegistry<Item> ITEMS = () -> Registries.ITEM;
    public static final IForgeRegistry<MobEffect> MOB_EFFECTS = () -> Registries.MOB_EFFECT;
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = () -> Registries.f_256939_;
    public static final IForgeRegistry<Enchantment> ENCHANTMENTS = () -> Registries.f_256762_;

    private ForgeRegistries() {}
}
