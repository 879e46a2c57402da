// Stand-in for Minecraft 1.20.1 (not the real game): the stand-in's own binary file format for tag trees.
package net.minecraft.nbt;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The bytes written are not the game's NBT: the root has no name, a compound stores its entry
 * count instead of ending with an end tag, and every list element repeats its own type byte.
 */
public final class NbtIo {
    private NbtIo() {}

    public static void write(CompoundTag tag, Path file) throws IOException {
        Files.createDirectories(file.toAbsolutePath().getParent());
        try (OutputStream out = Files.newOutputStream(file); DataOutputStream data = new DataOutputStream(out)) {
            writeTag(tag, data);
        }
    }

    public static CompoundTag read(Path file) throws IOException {
        try (InputStream in = Files.newInputStream(file); DataInputStream data = new DataInputStream(in)) {
            return (CompoundTag) readTag(data);
        }
    }

    private static void writeTag(Tag tag, DataOutputStream out) throws IOException {
        out.writeByte(tag.getId());
        if (tag instanceof NumericTag numeric) {
            switch (numeric.getId()) {
                case Tag.TAG_BYTE -> out.writeByte(numeric.value().byteValue());
                case Tag.TAG_INT -> out.writeInt(numeric.value().intValue());
                case Tag.TAG_LONG -> out.writeLong(numeric.value().longValue());
                case Tag.TAG_FLOAT -> out.writeFloat(numeric.value().floatValue());
                default -> out.writeDouble(numeric.value().doubleValue());
            }
        } else if (tag instanceof StringTag text) {
            out.writeUTF(text.value());
        } else if (tag instanceof ListTag list) {
            out.writeInt(list.size());
            for (Tag element : list) writeTag(element, out);
        } else if (tag instanceof CompoundTag compound) {
            out.writeInt(compound.m_128431_().size());
            for (String key : compound.m_128431_()) {
                out.writeUTF(key);
                writeTag(compound.get(key), out);
            }
        }
    }

    private static Tag readTag(DataInputStream in) throws IOException {
        byte id = in.readByte();
        switch (id) {
            case Tag.TAG_BYTE: return new NumericTag(id, in.readByte());
            case Tag.TAG_INT: return new NumericTag(id, in.readInt());
            case Tag.TAG_LONG: return new NumericTag(id, in.readLong());
            case Tag.TAG_FLOAT: return new NumericTag(id, in.readFloat());
            case Tag.TAG_DOUBLE: return new NumericTag(id, in.readDouble());
            case Tag.TAG_STRING: return new StringTag(in.readUTF());
            case Tag.TAG_LIST: {
                ListTag list = new ListTag();
                for (int i = in.readInt(); i > 0; i--) list.add(readTag(in));
                return list;
            }
            case Tag.TAG_COMPOUND: {
                CompoundTag compound = new CompoundTag();
                for (int i = in.readInt(); i > 0; i--) compound.m_128365_(in.readUTF(), readTag(in));
                return compound;
            }
            default: throw new IOException("Unknown tag type " + id);
        }
    }
}
