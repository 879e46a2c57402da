// Stand-in for Minecraft 1.20.1 (not the real game): a list of tags of one element type.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> values = new ArrayList<>();

    @Override
    public byte getId() {
        return TAG_LIST;
    }

    /** The type id of the elements, 0 while empty. */
    public byte getElementType() {
        return values.isEmpty() ? 0 : values.get(0).getId();
    }

    @Override
    public Tag get(int index) {
        return values.get(index);
    }

    @Override
    public int size() {
        return values.size();
    }

    @Override
    public void add(int index, Tag tag) {
        // Any type is accepted; vanilla rejects a mismatched element type.
        values.add(index, tag);
    }

    /** getString: "" when the element is not a string. */
    public String m_128778_(int index) {
        return index >= 0 && index < values.size() && values.get(index) instanceof StringTag text ? text.value() : "";
    }
}
