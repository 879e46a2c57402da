// Stand-in for Forge 47 (not the real Forge): something written to and read from a tag.
package net.minecraftforge.common.util;

import net.minecraft.nbt.Tag;

public interface INBTSerializable<T extends Tag> {
    T serializeNBT();

    void deserializeNBT(T tag);
}
