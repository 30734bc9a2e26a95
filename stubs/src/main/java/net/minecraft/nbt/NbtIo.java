// Stand-in for the game's NbtIo: gzip'd binary NBT files with an unnamed root compound.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class NbtIo {
    private NbtIo() {
    }

    public static CompoundTag readCompressed(Path path, NbtAccounter accounter) throws IOException {
        try (DataInputStream input = new DataInputStream(new BufferedInputStream(new GZIPInputStream(Files.newInputStream(path))))) {
            if (input.readByte() != CompoundTag.ID) {
                throw new IOException("Root tag must be a compound in " + path);
            }
            input.readUTF();
            return (CompoundTag) readPayload(input, CompoundTag.ID);
        }
    }

    public static void writeCompressed(CompoundTag tag, Path path) throws IOException {
        Files.createDirectories(path.getParent());
        try (DataOutputStream output = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(Files.newOutputStream(path))))) {
            output.writeByte(CompoundTag.ID);
            output.writeUTF("");
            tag.write(output);
        }
    }

    private static Tag readPayload(DataInput input, byte id) throws IOException {
        switch (id) {
            case NumericTag.INT:
                return new NumericTag(id, input.readInt());
            case NumericTag.LONG:
                return new NumericTag(id, input.readLong());
            case NumericTag.FLOAT:
                return new NumericTag(id, input.readFloat());
            case NumericTag.DOUBLE:
                return new NumericTag(id, input.readDouble());
            case StringTag.ID:
                return new StringTag(input.readUTF());
            case IntArrayTag.ID:
                int[] values = new int[input.readInt()];
                for (int index = 0; index < values.length; index++) {
                    values[index] = input.readInt();
                }
                return new IntArrayTag(values);
            case ListTag.ID:
                byte elementId = input.readByte();
                int size = input.readInt();
                ListTag list = new ListTag();
                for (int index = 0; index < size; index++) {
                    list.add(readPayload(input, elementId));
                }
                return list;
            case CompoundTag.ID:
                CompoundTag compound = new CompoundTag();
                for (byte childId = input.readByte(); childId != 0; childId = input.readByte()) {
                    String key = input.readUTF();
                    compound.put(key, readPayload(input, childId));
                }
                return compound;
            // Byte, short, byte-array and long-array tags, which the game reads, fail here as
            // unknown types.
            default:
                throw new IOException("Unknown tag type " + id);
        }
    }
}
