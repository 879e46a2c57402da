// Stand-in for Minecraft 1.20.1 (not the real game): an outcome of using an item with the resulting object.
package net.minecraft.world;

public class InteractionResultHolder<T> {
    private final InteractionResult result;

    public InteractionResultHolder(InteractionResult result, T object) {
        // The object is dropped, unlike Minecraft.
        this.result = result;
    }

    /** sidedSuccess */
    public static <T> InteractionResultHolder<T> m_19092_(T object, boolean clientSide) {
        return new InteractionResultHolder<>(InteractionResult.m_19078_(clientSide), object);
    }

    public InteractionResult getResult() { return result; }
}
