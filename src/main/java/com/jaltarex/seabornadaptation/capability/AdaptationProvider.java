package com.jaltarex.seabornadaptation.capability;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.common.util.LazyOptional;

/**
 * Attached to every living entity; serves its AdaptationData and saves it under ForgeCaps, so
 * points survive a reload.
 */
public final class AdaptationProvider implements ICapabilitySerializable<CompoundTag> {
    /**
     * One instance for the entity's whole life. The capability and the NBT save both use it.
     */
    private final AdaptationData data;
    private final LazyOptional<AdaptationData> optional;

    public AdaptationProvider(EntityType<?> ownerType) {
        // Made for the owner's type, so the entity reads its own frozen snapshot.
        data = new AdaptationDataImpl(ownerType);
        // The supplier always returns the same instance, so every holder sees the same points.
        optional = LazyOptional.of(() -> data);
    }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> capability, Direction side) {
        // Gives an empty optional for any capability other than ADAPTATION.
        return AdaptationCapability.ADAPTATION.orEmpty(capability, optional);
    }

    /** Runs when the entity's capabilities are invalidated, so no holder keeps the data alive. */
    public void invalidate() {
        optional.invalidate();
    }

    @Override
    public CompoundTag serializeNBT() {
        CompoundTag tag = new CompoundTag();
        data.saveNBT(tag);
        return tag;
    }

    @Override
    public void deserializeNBT(CompoundTag tag) {
        // Overwrites the snapshot built in the constructor with the saved points.
        data.loadNBT(tag);
    }
}
