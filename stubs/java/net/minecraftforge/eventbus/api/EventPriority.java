// Stand-in for Forge 47 (not the real Forge): listener order, HIGHEST first.
package net.minecraftforge.eventbus.api;

public enum EventPriority { HIGHEST, NORMAL, LOWEST }
