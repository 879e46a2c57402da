// Stand-in for Forge 47 (not the real Forge): a loaded mod: its info, its own event bus and its configs.
package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.List;

import org.apache.maven.artifact.versioning.ArtifactVersion;
import org.apache.maven.artifact.versioning.DefaultArtifactVersion;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.forgespi.language.IModInfo;

public class ModContainer {
    private final String modId;
    private final ArtifactVersion version;
    private final IEventBus eventBus = new EventBus();
    private final List<ModConfig> configs = new ArrayList<>();

    public ModContainer(String modId, String version) {
        this.modId = modId;
        this.version = new DefaultArtifactVersion(version);
    }

    public String getModId() { return modId; }
    public IEventBus getEventBus() { return eventBus; }
    public List<ModConfig> getConfigs() { return configs; }

    /**
     * Each call builds a new IModInfo holding only the version, while Forge returns the one parsed
     * from mods.toml.
     */
    public IModInfo getModInfo() {
        return new IModInfo() {
            public ArtifactVersion getVersion() { return version; }
        };
    }
}
