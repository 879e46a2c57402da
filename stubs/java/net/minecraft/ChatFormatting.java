// Stand-in for Minecraft 1.20.1 (not the real game): chat colours a message can be styled with.
package net.minecraft;

/**
 * Only a subset of the game's values, so ordinals differ.
 */
public enum ChatFormatting {
    DARK_AQUA, DARK_PURPLE, GOLD, GRAY, DARK_GRAY, BLUE, GREEN, AQUA, RED,
    LIGHT_PURPLE, YELLOW, WHITE
}
