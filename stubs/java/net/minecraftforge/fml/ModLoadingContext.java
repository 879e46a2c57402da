// Stand-in for Forge 47 (not the real Forge): the mod being constructed, to which configs are registered.
package net.minecraftforge.fml;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

public class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();
    private ModContainer active;

    public static ModLoadingContext get() {
        return INSTANCE;
    }

    void setActiveContainer(ModContainer container) {
        active = container;
    }

    public ModContainer getActiveContainer() {
        return active;
    }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {
        active.getConfigs().add(new ModConfig(type, spec, active.getModId()));
    }
}
