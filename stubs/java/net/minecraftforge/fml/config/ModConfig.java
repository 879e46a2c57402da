// Stand-in for Forge 47 (not the real Forge): ties a ForgeConfigSpec to a mod id, a config type and its file name.
package net.minecraftforge.fml.config;

import java.util.Locale;

import net.minecraftforge.common.ForgeConfigSpec;

/** One registered config: which spec, which mod, and which kind of file it lives in. */
public class ModConfig {
    /** Where a config applies; the lower-case name is the file name suffix. */
    public enum Type {
        /**
         * Only COMMON; Forge also has CLIENT and SERVER.
         */
        COMMON;

        public String extension() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    private final Type type;
    private final ForgeConfigSpec spec;
    private final String modId;

    public ModConfig(Type type, ForgeConfigSpec spec, String modId) {
        this.type = type;
        this.spec = spec;
        this.modId = modId;
    }

    public ForgeConfigSpec getSpec() { return spec; }

    /** File name relative to the config directory, e.g. "mymod-common.toml". */
    public String getFileName() {
        return modId + "-" + type.extension() + ".toml";
    }
}
