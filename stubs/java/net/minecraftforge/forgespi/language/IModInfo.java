// Stand-in for Forge 47 (not the real Forge): what a mod's mods.toml says of it.
package net.minecraftforge.forgespi.language;

import org.apache.maven.artifact.versioning.ArtifactVersion;

public interface IModInfo {
    ArtifactVersion getVersion();
}
