// Stand-in for Minecraft 1.20.1 (not the real game): a kind of entity with its size, health, speed and tags.
package net.minecraft.world.entity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    public static final EntityType<ServerPlayer> PLAYER = vanilla("player", null, 0.6F, 1.8F, 20F, 0.1);
    public static final EntityType<Mob> ZOMBIE = vanilla("zombie", Mob::new, 0.6F, 1.95F, 20F, 0.23);

    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    private final EntityFactory<T> factory;
    private final float width;
    private final float height;
    /**
     * Health and speed are plain fields of the type here, whereas the game keeps them as entity
     * attributes and not on the EntityType.
     */
    private final float maxHealth;
    private final double movementSpeed;

    public EntityType(EntityFactory<T> factory, float width, float height, float maxHealth, double movementSpeed) {
        this.factory = factory;
        this.width = width;
        this.height = height;
        this.maxHealth = maxHealth;
        this.movementSpeed = movementSpeed;
    }

    private static <T extends Entity> EntityType<T> vanilla(String name, EntityFactory<T> factory, float width,
                                                            float height, float maxHealth, double speed) {
        EntityType<T> type = new EntityType<>(factory, width, height, maxHealth, speed);
        BuiltInRegistries.f_256780_.register(new ResourceLocation("minecraft", name), type);
        return type;
    }

    public T create(Level level) {
        return factory.create(this, level);
    }

    public float width() { return width; }
    public float height() { return height; }
    public float maxHealth() { return maxHealth; }
    public double movementSpeed() { return movementSpeed; }

    /** is(tag) */
    public boolean m_204039_(TagKey<EntityType<?>> tag) {
        return BuiltInRegistries.f_256780_.isTagged(this, tag);
    }

    /** getKey */
    public static ResourceLocation m_20613_(EntityType<?> type) {
        return BuiltInRegistries.f_256780_.m_7981_(type);
    }

    @Override
    public String toString() {
        ResourceLocation id = m_20613_(this);
        return id == null ? "unregistered entity type" : id.toString();
    }
}
