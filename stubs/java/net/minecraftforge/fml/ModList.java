// Stand-in for Forge 47 (not the real Forge): the mods that were loaded.
package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    private final List<ModContainer> mods = new ArrayList<>();

    /**
     * This is never null here, even before loading, while Forge's get() gives null until its mod
     * list is built.
     */
    public static ModList get() {
        return INSTANCE;
    }

    void add(ModContainer container) {
        mods.add(container);
    }

    public List<ModContainer> getMods() {
        return mods;
    }

    public Optional<? extends ModContainer> getModContainerById(String modId) {
        return mods.stream().filter(mod -> mod.getModId().equals(modId)).findFirst();
    }
}
