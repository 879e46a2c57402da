// Stand-in for the Caerula Arbor mod (not the real mod): just the content Seaborn Adaptation refers to.
package standin.caerula;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Sea creatures (#caerula_arbor:oceanoffspring), bosses (#caerula_arbor:bossoffspring), an
 * inquisition unit, a chitin golem, the seaborn-killer enchantment and the creative tab; its damage
 * types, tags and advancements are data files under stubs/resources/data/caerula_arbor.
 */
@Mod(CaerulaArbor.MOD_ID)
public final class CaerulaArbor {
    public static final String MOD_ID = "caerula_arbor";
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, MOD_ID);
    public static final DeferredRegister<Enchantment> ENCHANTMENTS = DeferredRegister.create(ForgeRegistries.ENCHANTMENTS, MOD_ID);
    public static final DeferredRegister<CreativeModeTab> TABS = DeferredRegister.create(Registries.CREATIVE_MODE_TAB, MOD_ID);

    public static final RegistryObject<EntityType<Mob>> SEA_CRAWLER = mob("sea_crawler", 20F);
    public static final RegistryObject<EntityType<Mob>> SEA_DRIFTER = mob("sea_drifter", 30F);
    public static final RegistryObject<EntityType<Mob>> TIDE_TYRANT = mob("tide_tyrant", 300F);
    public static final RegistryObject<EntityType<Mob>> ENDSPEAKER_0 = mob("endspeaker_0", 400F);
    public static final RegistryObject<EntityType<Mob>> ENDSPEAKER_1 = mob("endspeaker_1", 400F);
    public static final RegistryObject<EntityType<Mob>> ENDSPEAKER_2 = mob("endspeaker_2", 400F);
    public static final RegistryObject<EntityType<Mob>> ENDSPEAKER_3 = mob("endspeaker_3", 400F);
    public static final RegistryObject<EntityType<Mob>> INQUISITOR = mob("inquisitor", 40F);
    public static final RegistryObject<EntityType<Mob>> CHITIN_GOLEM = mob("chitin_golem", 60F);
    public static final RegistryObject<Enchantment> OCEANOSPR_KILLER = ENCHANTMENTS.register("oceanospr_killer", Enchantment::new);
    public static final RegistryObject<CreativeModeTab> CAERULA_ITEMS = TABS.register("caerula_items", CreativeModeTab::new);

    public CaerulaArbor() {
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
        ENTITY_TYPES.register(bus);
        ENCHANTMENTS.register(bus);
        TABS.register(bus);
    }

    private static RegistryObject<EntityType<Mob>> mob(String name, float health) {
        return ENTITY_TYPES.register(name, () -> new EntityType<>(Mob::new, 0.9F, 1.4F, health, 0.25));
    }
}
