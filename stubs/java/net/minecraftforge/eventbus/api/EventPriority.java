// Stand-in for Forge 47 (not the real Forge): listener order, NORMAL before LOWEST.
package net.minecraftforge.eventbus.api;

/**
 * Forge also has HIGHEST, HIGH and LOW; this stub has only two.
 */
public enum EventPriority { NORMAL, LOWEST }
