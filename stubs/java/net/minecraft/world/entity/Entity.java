// Stand-in for Minecraft 1.20.1 (not the real game): an entity with a position, a box, a look direction and Forge capabilities.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Team;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AttachCapabilitiesEvent;

public abstract class Entity implements ICapabilityProvider {
    private final EntityType<?> type;
    private final Level level;
    private UUID uuid = UUID.randomUUID();
    private Vec3 position = new Vec3(0, 0, 0);
    private Vec3 look = new Vec3(0, 0, 1);
    private boolean removed;
    private final Map<ResourceLocation, ICapabilityProvider> capabilities;
    private final List<Runnable> capabilityListeners;
    /** tickCount */
    public int f_19797_;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        // As Forge does in the entity's constructor: other mods attach their capabilities now.
        AttachCapabilitiesEvent<Entity> event = new AttachCapabilitiesEvent<>(Entity.class, this);
        MinecraftForge.EVENT_BUS.post(event);
        capabilities = new LinkedHashMap<>(event.getCapabilities());
        capabilityListeners = new ArrayList<>(event.getListeners());
    }

    /** getType */
    public EntityType<?> m_6095_() { return type; }
    /** level */
    public Level m_9236_() { return level; }
    /** getUUID */
    public UUID m_20148_() { return uuid; }
    /** position */
    public Vec3 m_20182_() { return position; }
    /** isAlive */
    public boolean m_6084_() { return !removed; }
    public boolean isRemoved() { return removed; }

    protected void setUUID(UUID value) {
        uuid = value;
    }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
    }

    /** Points the look direction at a position. */
    public void lookAt(Vec3 target) {
        Vec3 eye = m_20299_(0.0F);
        double length = Math.sqrt(eye.m_82557_(target));
        if (length > 1e-9) look = new Vec3(target.f_82479_ - eye.f_82479_, target.f_82480_ - eye.f_82480_,
                target.f_82481_ - eye.f_82481_).scale(1.0 / length);
    }

    /** getEyePosition */
    public Vec3 m_20299_(float partialTicks) {
        return position.add(0, type.height() * 0.85, 0);
    }

    /** getBoundingBox */
    public AABB m_20191_() {
        double half = type.width() / 2.0;
        return new AABB(position.f_82479_ - half, position.f_82480_, position.f_82481_ - half,
                position.f_82479_ + half, position.f_82480_ + type.height(), position.f_82481_ + half);
    }

    /** distanceToSqr */
    public double m_20280_(Entity other) {
        return position.m_82557_(other.position);
    }

    /** getScoreboardName */
    public String m_6302_() { return uuid.toString(); }

    /** getTeam: null when not on a team. */
    public Team m_5647_() {
        MinecraftServer server = m_20194_();
        return server == null ? null : server.m_129896_().getPlayersTeam(m_6302_());
    }

    /** isAlliedTo */
    public boolean m_7307_(Entity other) {
        Team team = m_5647_();
        return team != null && team == other.m_5647_();
    }

    /** getName */
    public Component m_7755_() {
        // The name is the literal id path, such as zombie, whereas the game's getName gives a
        // custom name when one is set, else the type's translatable description.
        ResourceLocation id = EntityType.m_20613_(type);
        return Component.m_237113_(id == null ? "entity" : id.m_135815_());
    }

    /** getDisplayName */
    public Component m_5446_() { return m_7755_(); }

    /** getServer */
    public MinecraftServer m_20194_() {
        return level instanceof ServerLevel serverLevel ? serverLevel.m_7654_() : null;
    }

    /** pick: the block the look ray hits within the distance; the flat world has none to hit, so a miss at the ray's end. */
    public HitResult m_19907_(double distance, float partialTicks, boolean fluids) {
        return BlockHitResult.miss(m_20299_(partialTicks).add(look.f_82479_ * distance, look.f_82480_ * distance,
                look.f_82481_ * distance));
    }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> capability, Direction side) {
        for (ICapabilityProvider provider : capabilities.values()) {
            LazyOptional<T> found = provider.getCapability(capability, side);
            if (found.isPresent()) return found;
        }
        return LazyOptional.empty();
    }

    public void tick() {
        f_19797_++;
    }

    /** Removes the entity from its level; its capability listeners run. */
    public void remove() {
        // No removal reason is taken here, unlike the game's remove(RemovalReason).
        if (removed) return;
        removed = true;
        capabilityListeners.forEach(Runnable::run);
        if (level instanceof ServerLevel serverLevel) serverLevel.removeEntity(this);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putString("id", String.valueOf(BuiltInRegistries.f_256780_.m_7981_(type)));
        // The UUID is written as a string and the position as separate X, Y and Z doubles, whereas
        // the game writes the UUID as an int array and the position as a Pos list, so tags from
        // this stub and the game differ.
        tag.putString("UUID", uuid.toString());
        tag.m_128347_("X", position.f_82479_);
        tag.m_128347_("Y", position.f_82480_);
        tag.m_128347_("Z", position.f_82481_);
        tag.m_128405_("TickCount", f_19797_);
        CompoundTag caps = new CompoundTag();
        capabilities.forEach((id, provider) -> {
            if (provider instanceof ICapabilitySerializable<?> serializable) caps.m_128365_(id.toString(), serializable.serializeNBT());
        });
        tag.m_128365_("ForgeCaps", caps);
        return tag;
    }

    @SuppressWarnings("unchecked")
    public void load(CompoundTag tag) {
        // Only the keys that save writes here are read, so a tag in the game's form, with an
        // int-array UUID and a Pos list, is not read the same way.
        uuid = UUID.fromString(tag.getString("UUID"));
        setPos(tag.m_128459_("X"), tag.m_128459_("Y"), tag.m_128459_("Z"));
        f_19797_ = tag.m_128451_("TickCount");
        CompoundTag caps = tag.m_128469_("ForgeCaps");
        capabilities.forEach((id, provider) -> {
            if (provider instanceof ICapabilitySerializable<?> serializable && caps.m_128425_(id.toString(), 10)) {
                ((ICapabilitySerializable<CompoundTag>) serializable).deserializeNBT(caps.m_128469_(id.toString()));
            }
        });
    }
}
