// Stand-in for Minecraft 1.20.1 (not the real game): a chat text, literal or translated from the lang files.
package net.minecraft.network.chat;

public interface Component {
    /** The text, with translations resolved in en_us. */
    String getString();

    /** literal */
    static MutableComponent m_237113_(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    /** translatable */
    static MutableComponent m_237115_(String key) {
        return new MutableComponent(null, key, new Object[0]);
    }

    /** translatable with arguments */
    static MutableComponent m_237110_(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }
}
