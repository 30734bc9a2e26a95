// Stand-in for the game's CompoundTag: named tags, with typed reads that fall back to a default.
package net.minecraft.nbt;

import com.mojang.serialization.Codec;

import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

public class CompoundTag implements Tag {
    public static final byte ID = 10;
    public static final Codec<CompoundTag> CODEC = new Codec<>() {
        @Override
        public Tag encode(CompoundTag value) {
            return value;
        }

        @Override
        public CompoundTag decode(Tag tag) {
            return (CompoundTag) tag;
        }
    };

    private final Map<String, Tag> tags = new LinkedHashMap<>();

    @Override
    public byte getId() {
        return ID;
    }

    public void put(String key, Tag tag) {
        this.tags.put(key, tag);
    }

    public void putInt(String key, int value) {
        this.put(key, new NumericTag(NumericTag.INT, value));
    }

    public void putLong(String key, long value) {
        this.put(key, new NumericTag(NumericTag.LONG, value));
    }

    public void putFloat(String key, float value) {
        this.put(key, new NumericTag(NumericTag.FLOAT, value));
    }

    public void putDouble(String key, double value) {
        this.put(key, new NumericTag(NumericTag.DOUBLE, value));
    }

    public void putString(String key, String value) {
        this.put(key, new StringTag(value));
    }

    public <T> void store(String key, Codec<T> codec, T value) {
        this.put(key, codec.encode(value));
    }

    public <T> Optional<T> read(String key, Codec<T> codec) {
        Tag tag = this.tags.get(key);
        if (tag == null) {
            return Optional.empty();
        }
        try {
            return Optional.of(codec.decode(tag));
        } catch (RuntimeException exception) {
            return Optional.empty();
        }
    }

    public Optional<CompoundTag> getCompound(String key) {
        return this.tags.get(key) instanceof CompoundTag compound ? Optional.of(compound) : Optional.empty();
    }

    public ListTag getListOrEmpty(String key) {
        return this.tags.get(key) instanceof ListTag list ? list : new ListTag();
    }

    public String getStringOr(String key, String fallback) {
        return this.tags.get(key) instanceof StringTag string ? string.value() : fallback;
    }

    public int getIntOr(String key, int fallback) {
        // A double or float tag is truncated toward zero in this stub, so -1.5 gives -1; the game
        // floors it to -2, and getLongOr differs the same way.
        return this.tags.get(key) instanceof NumericTag number ? number.value().intValue() : fallback;
    }

    public long getLongOr(String key, long fallback) {
        return this.tags.get(key) instanceof NumericTag number ? number.value().longValue() : fallback;
    }

    public float getFloatOr(String key, float fallback) {
        return this.tags.get(key) instanceof NumericTag number ? number.value().floatValue() : fallback;
    }

    public double getDoubleOr(String key, double fallback) {
        return this.tags.get(key) instanceof NumericTag number ? number.value().doubleValue() : fallback;
    }

    @Override
    public void write(DataOutput output) throws IOException {
        for (Map.Entry<String, Tag> entry : this.tags.entrySet()) {
            output.writeByte(entry.getValue().getId());
            output.writeUTF(entry.getKey());
            entry.getValue().write(output);
        }
        output.writeByte(0);
    }
}
