// Stand-in for Minecraft 1.20.1 (not the real game): the advancements one player has earned (kept by the server across logins).
package net.minecraft.server;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.AdvancementEvent;

public class PlayerAdvancements {
    private final Set<ResourceLocation> done = new LinkedHashSet<>();
    private ServerPlayer player;

    public void setPlayer(ServerPlayer player) {
        this.player = player;
    }

    public Set<ResourceLocation> done() {
        return done;
    }

    /** getOrStartProgress */
    public AdvancementProgress m_135996_(Advancement advancement) {
        // A new object each call, unlike Minecraft, which keeps one per advancement.
        return new AdvancementProgress(done.contains(advancement.m_138327_()));
    }

    /** Marks it done; the first time, AdvancementEarnEvent is posted. */
    public boolean award(Advancement advancement) {
        if (!done.add(advancement.m_138327_())) return false;
        MinecraftForge.EVENT_BUS.post(new AdvancementEvent.AdvancementEarnEvent(player, advancement));
        return true;
    }
}
