// Stand-in for Minecraft 1.20.1 (not the real game): the side argument of Forge's capability lookup.
package net.minecraft.core;

/**
 * No constants here; vanilla has six sides.
 */
public enum Direction {}
