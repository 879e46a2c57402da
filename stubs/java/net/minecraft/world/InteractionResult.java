// Stand-in for Minecraft 1.20.1 (not the real game): the outcome of using an item.
package net.minecraft.world;

public enum InteractionResult {
    /**
     * No FAIL here, unlike Minecraft.
     */
    SUCCESS, CONSUME, PASS;

    /** sidedSuccess: SUCCESS on the client, CONSUME on the server. */
    public static InteractionResult m_19078_(boolean clientSide) {
        return clientSide ? SUCCESS : CONSUME;
    }
}
