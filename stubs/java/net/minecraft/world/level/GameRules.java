// Stand-in for Minecraft 1.20.1 (not the real game): named world rules, registered once and valued per world.
package net.minecraft.world.level;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;

public class GameRules {
    private static final Map<String, Key<?>> KEYS = new LinkedHashMap<>();
    private static final Map<Key<?>, Type<?>> TYPES = new LinkedHashMap<>();
    private final Map<Key<?>, Value<?>> values = new LinkedHashMap<>();

    public enum Category { MOBS }

    /** register */
    public static synchronized <T extends Value<T>> Key<T> m_46189_(String name, Category category, Type<T> type) {
        // A repeated name replaces the old key here, where the game throws on a duplicate
        // registration.
        Key<T> key = new Key<>(name);
        KEYS.put(name, key);
        TYPES.put(key, type);
        return key;
    }

    public static Map<String, Key<?>> keys() {
        return KEYS;
    }

    /** A world's rules at their defaults, then the saved values over them. */
    public GameRules(CompoundTag saved) {
        TYPES.forEach((key, type) -> {
            Value<?> value = type.factory.get();
            if (saved.m_128441_(key.getId())) value.deserialize(saved.getString(key.getId()));
            values.put(key, value);
        });
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        values.forEach((key, value) -> tag.putString(key.getId(), value.serialize()));
        return tag;
    }

    /** getRule */
    @SuppressWarnings("unchecked")
    public <T extends Value<T>> T m_46170_(Key<T> key) {
        return (T) values.get(key);
    }

    /** getBoolean */
    public boolean m_46207_(Key<BooleanValue> key) {
        return m_46170_(key).get();
    }

    /** getInt */
    public int m_46215_(Key<IntegerValue> key) {
        return m_46170_(key).get();
    }

    public static final class Key<T extends Value<T>> {
        private final String id;

        Key(String id) {
            this.id = id;
        }

        public String getId() { return id; }
    }

    public static final class Type<T extends Value<T>> {
        private final Supplier<T> factory;

        Type(Supplier<T> factory) {
            this.factory = factory;
        }
    }

    public abstract static class Value<T extends Value<T>> {
        public abstract String serialize();

        /** Sets the value from text; IllegalArgumentException when it is not one. */
        public abstract void deserialize(String text);
    }

    public static class BooleanValue extends Value<BooleanValue> {
        private boolean value;

        BooleanValue(boolean value) {
            this.value = value;
        }

        /** create */
        public static Type<BooleanValue> m_46250_(boolean defaultValue) {
            return new Type<>(() -> new BooleanValue(defaultValue));
        }

        public boolean get() { return value; }
        public String serialize() { return Boolean.toString(value); }

        public void deserialize(String text) {
            // Rejects text other than true or false, where the game reads any other text as false.
            if (!text.equals("true") && !text.equals("false")) throw new IllegalArgumentException("Invalid boolean '" + text + "'");
            value = Boolean.parseBoolean(text);
        }
    }

    public static class IntegerValue extends Value<IntegerValue> {
        private int value;

        IntegerValue(int value) {
            this.value = value;
        }

        /** create */
        public static Type<IntegerValue> m_46312_(int defaultValue) {
            return new Type<>(() -> new IntegerValue(defaultValue));
        }

        public int get() { return value; }
        public String serialize() { return Integer.toString(value); }

        /** set(int, MinecraftServer): the stand-in has no rule listeners to tell. */
        public void m_151489_(int value, MinecraftServer server) {
            this.value = value;
        }

        public void deserialize(String text) {
            try {
                value = Integer.parseInt(text);
            } catch (NumberFormatException e) {
                // Throws on bad text, where the game logs a warning and uses zero.
                throw new IllegalArgumentException("Invalid integer '" + text + "'");
            }
        }
    }
}
