// Stand-in for the game's UUIDUtil: a UUID stored as four ints, as the game saves it.
package net.minecraft.core;

import com.mojang.serialization.Codec;

import java.util.UUID;

import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.Tag;

public final class UUIDUtil {
    public static final Codec<UUID> CODEC = new Codec<>() {
        @Override
        public Tag encode(UUID value) {
            long most = value.getMostSignificantBits();
            long least = value.getLeastSignificantBits();
            return new IntArrayTag(new int[] {(int) (most >> 32), (int) most, (int) (least >> 32), (int) least});
        }

        @Override
        public UUID decode(Tag tag) {
            // A tag that is not four ints throws here; the game's codec reports an error result
            // instead.
            int[] parts = ((IntArrayTag) tag).value();
            if (parts.length != 4) {
                throw new IllegalArgumentException("A UUID needs four ints, not " + parts.length);
            }
            return new UUID((long) parts[0] << 32 | parts[1] & 0xFFFFFFFFL, (long) parts[2] << 32 | parts[3] & 0xFFFFFFFFL);
        }
    };

    private UUIDUtil() {
    }
}
