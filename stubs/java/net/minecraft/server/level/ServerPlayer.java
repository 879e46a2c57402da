// Stand-in for Minecraft 1.20.1 (not the real game): a logged-in player that keeps the messages it receives, uses items and types commands.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

public class ServerPlayer extends Player {
    public record Message(Component text, boolean actionBar) {}

    private final String name;
    private final int opLevel;
    private final PlayerAdvancements advancements;
    private final List<Message> messages = new ArrayList<>();

    public ServerPlayer(ServerLevel level, String name, int opLevel, PlayerAdvancements advancements) {
        super(EntityType.PLAYER, level);
        this.name = name;
        this.opLevel = opLevel;
        this.advancements = advancements;
        setUUID(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes()));
        advancements.setPlayer(this);
    }

    /** serverLevel */
    public ServerLevel m_284548_() { return (ServerLevel) m_9236_(); }
    /** getAdvancements */
    public PlayerAdvancements m_8960_() { return advancements; }
    @Override
    public String m_6302_() { return name; }
    @Override
    public Component m_7755_() { return Component.m_237113_(name); }

    /** sendSystemMessage: a chat line. */
    public void m_213846_(Component message) {
        m_5661_(message, false);
    }

    @Override
    public void m_5661_(Component message, boolean actionBar) {
        // Kept and logged here; Minecraft sends it to the player's client instead.
        messages.add(new Message(message, actionBar));
        org.slf4j.LoggerFactory.getLogger("chat").info("[{} {}] {}", name, actionBar ? "action bar" : "chat", message.getString());
    }

    public List<Message> messages() { return messages; }

    /** The text of every chat line received so far. */
    public List<String> chat() {
        return messages.stream().filter(message -> !message.actionBar()).map(message -> message.text().getString()).toList();
    }

    public void awardAdvancement(ResourceLocation id) {
        advancements.award(m_20194_().m_129889_().m_136041_(id));
    }

    /** Uses the main-hand item on an entity, as a right click on it does. */
    public InteractionResult interactOn(LivingEntity target) {
        ItemStack stack = m_21205_();
        // Only the item acts; Minecraft lets the target entity answer first.
        return stack.isEmpty() ? InteractionResult.PASS : stack.getItem().m_6880_(stack, this, target, InteractionHand.MAIN_HAND);
    }

    /** Uses the main-hand item in the air, as a right click on nothing does. */
    public InteractionResult useItem() {
        ItemStack stack = m_21205_();
        return stack.isEmpty() ? InteractionResult.PASS
                : stack.getItem().m_7203_(m_9236_(), this, InteractionHand.MAIN_HAND).getResult();
    }

    /** The tooltip lines of the main-hand item, as text. */
    public List<String> tooltip() {
        List<Component> lines = new ArrayList<>();
        ItemStack stack = m_21205_();
        if (!stack.isEmpty()) stack.getItem().m_7373_(stack, m_9236_(), lines, TooltipFlag.NORMAL);
        return lines.stream().map(Component::getString).toList();
    }

    public CommandSourceStack createCommandSourceStack() {
        // The level is fixed when the player is made, not read from the server's operator list.
        return new CommandSourceStack(m_20194_(), m_284548_(), opLevel, this::m_213846_);
    }

    /** Types a command (without the slash) into chat. */
    public int runCommand(String command) {
        return m_20194_().getCommands().performCommand(createCommandSourceStack(), command);
    }
}
