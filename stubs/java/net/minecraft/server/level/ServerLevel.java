// Stand-in for Minecraft 1.20.1 (not the real game): the server's one flat level, its entities and game time.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private final Map<UUID, Entity> entities = new LinkedHashMap<>();
    private long gameTime;

    public ServerLevel(MinecraftServer server, DimensionDataStorage dataStorage, long gameTime) {
        this.server = server;
        this.dataStorage = dataStorage;
        this.gameTime = gameTime;
    }

    /** getServer */
    public MinecraftServer m_7654_() { return server; }
    /** getDataStorage */
    public DimensionDataStorage m_8895_() { return dataStorage; }
    /** getAllEntities */
    public Iterable<Entity> m_8583_() { return entities(); }

    @Override
    public Iterable<Entity> entities() {
        return new ArrayList<>(entities.values());
    }

    public Entity getEntity(UUID id) {
        return entities.get(id);
    }

    @Override
    public GameRules m_46469_() { return server.m_129900_(); }

    @Override
    public long m_46467_() { return gameTime; }

    /** Spawns a new entity: its capabilities were attached when it was made; EntityJoinLevelEvent follows. */
    public <T extends Entity> T spawn(EntityType<T> type, double x, double y, double z) {
        T entity = type.create(this);
        entity.setPos(x, y, z);
        addEntity(entity, false);
        return entity;
    }

    /** Adds an entity after EntityJoinLevelEvent. */
    public void addEntity(Entity entity, boolean loadedFromDisk) {
        // The post's result is ignored here, so the entity is always added; in Forge's ServerLevel
        // a cancelled EntityJoinLevelEvent keeps the entity out of the level.
        MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this, loadedFromDisk));
        entities.put(entity.m_20148_(), entity);
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity.m_20148_());
    }

    /** A damage source of a registered damage type, with an optional direct and causing entity. */
    public DamageSource damageSource(ResourceKey<DamageType> type, Entity direct, Entity causing) {
        return new DamageSource(server.m_206579_().m_175515_(Registries.f_268580_).m_203636_(type).orElseThrow(),
                direct, causing);
    }

    public void tick() {
        gameTime++;
        for (Entity entity : entities()) {
            if (!entity.isRemoved()) entity.tick();
        }
    }
}
