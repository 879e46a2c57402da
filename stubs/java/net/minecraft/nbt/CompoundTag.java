// Stand-in for Minecraft 1.20.1 (not the real game): a map of named tags.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class CompoundTag implements Tag {
    /**
     * Keys iterate in insertion order here, so saved files list them as they were put; the game's
     * compound keeps them in a HashMap with no set order.
     */
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    @Override
    public byte getId() {
        return TAG_COMPOUND;
    }

    /** put */
    public Tag m_128365_(String key, Tag tag) {
        return tags.put(key, tag);
    }

    public Tag get(String key) {
        return tags.get(key);
    }

    /** putInt */
    public void m_128405_(String key, int value) { tags.put(key, new NumericTag(TAG_INT, value)); }
    /** putFloat */
    public void m_128350_(String key, float value) { tags.put(key, new NumericTag(TAG_FLOAT, value)); }
    /** putBoolean */
    public void m_128379_(String key, boolean value) { tags.put(key, new NumericTag(TAG_BYTE, (byte) (value ? 1 : 0))); }
    /** putDouble */
    public void m_128347_(String key, double value) { tags.put(key, new NumericTag(TAG_DOUBLE, value)); }
    public void putLong(String key, long value) { tags.put(key, new NumericTag(TAG_LONG, value)); }
    public void putString(String key, String value) { tags.put(key, new StringTag(value)); }

    private Number number(String key) {
        return tags.get(key) instanceof NumericTag numeric ? numeric.value() : 0;
    }

    /** getInt */
    public int m_128451_(String key) { return number(key).intValue(); }
    /** getFloat */
    public float m_128457_(String key) { return number(key).floatValue(); }
    /** getBoolean */
    public boolean m_128471_(String key) { return number(key).byteValue() != 0; }
    /** getDouble */
    public double m_128459_(String key) { return number(key).doubleValue(); }
    public long getLong(String key) { return number(key).longValue(); }
    public String getString(String key) { return tags.get(key) instanceof StringTag text ? text.value() : ""; }

    /** getCompound: empty when absent. */
    public CompoundTag m_128469_(String key) {
        return tags.get(key) instanceof CompoundTag compound ? compound : new CompoundTag();
    }

    /** getList: empty when absent or holding another element type. */
    public ListTag m_128437_(String key, int elementType) {
        if (tags.get(key) instanceof ListTag list && (list.isEmpty() || list.getElementType() == elementType)) return list;
        return new ListTag();
    }

    /** getAllKeys */
    public Set<String> m_128431_() {
        return tags.keySet();
    }

    /** isEmpty */
    public boolean m_128456_() {
        return tags.isEmpty();
    }

    /** contains(key, type): 99 matches any number. */
    public boolean m_128425_(String key, int type) {
        Tag tag = tags.get(key);
        if (tag == null) return false;
        return tag.getId() == type || type == TAG_ANY_NUMERIC && tag instanceof NumericTag;
    }

    /** contains */
    public boolean m_128441_(String key) {
        return tags.containsKey(key);
    }
}
