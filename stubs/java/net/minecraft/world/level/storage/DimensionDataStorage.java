// Stand-in for Minecraft 1.20.1 (not the real game): loads and keeps one SavedData per name from <world>/data/<name>.dat.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Path folder;
    private final Map<String, SavedData> cache = new HashMap<>();

    public DimensionDataStorage(Path folder) {
        this.folder = folder;
    }

    public Path file(String name) {
        return folder.resolve(name + ".dat");
    }

    /** computeIfAbsent */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        SavedData data = cache.get(name);
        if (data == null) {
            Path file = file(name);
            try {
                data = Files.exists(file) ? load.apply(NbtIo.read(file).m_128469_("data")) : create.get();
            } catch (IOException e) {
                // A read failure throws here, where the game logs the error and falls back to a
                // fresh instance.
                throw new UncheckedIOException(e);
            }
            cache.put(name, data);
        }
        return (T) data;
    }

    public void save() throws IOException {
        for (Map.Entry<String, SavedData> entry : cache.entrySet()) {
            if (!entry.getValue().isDirty()) continue;
            CompoundTag root = new CompoundTag();
            root.m_128365_("data", entry.getValue().m_7176_(new CompoundTag()));
            NbtIo.write(root, file(entry.getKey()));
            entry.getValue().setDirty(false);
        }
    }
}
