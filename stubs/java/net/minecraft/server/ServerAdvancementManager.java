// Stand-in for Minecraft 1.20.1 (not the real game): the advancements the server knows, by id.
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;

public class ServerAdvancementManager {
    private final Map<ResourceLocation, Advancement> advancements = new HashMap<>();

    public void add(ResourceLocation id) {
        advancements.put(id, new Advancement(id));
    }

    /** getAdvancement: null when unknown. */
    public Advancement m_136041_(ResourceLocation id) {
        return advancements.get(id);
    }
}
