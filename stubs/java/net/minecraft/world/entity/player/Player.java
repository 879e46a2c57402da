// Stand-in for Minecraft 1.20.1 (not the real game): a player.
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    protected Player(EntityType<? extends Player> type, Level level) {
        super(type, level);
    }

    /** displayClientMessage: chat, or the action bar. */
    public abstract void m_5661_(Component message, boolean actionBar);
}
