// Stand-in for Minecraft 1.20.1 (not the real game): a component that can be given a colour.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    private final String literal;
    private final String key;
    private final Object[] args;
    private ChatFormatting color;

    MutableComponent(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    /** withStyle */
    public MutableComponent m_130940_(ChatFormatting formatting) {
        // Keeps only the last formatting, colour or not; the game merges each one into the style.
        color = formatting;
        return this;
    }

    public ChatFormatting getColor() {
        return color;
    }

    @Override
    public String getString() {
        if (literal != null) return literal;
        Object[] resolved = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            resolved[i] = args[i] instanceof Component component ? component.getString() : String.valueOf(args[i]);
        }
        return Language.getInstance().format(key, resolved);
    }

    @Override
    public String toString() {
        return getString();
    }
}
