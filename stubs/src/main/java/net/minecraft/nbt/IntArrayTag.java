// Stand-in for the game's IntArrayTag.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/**
 * Equality here compares the arrays by identity; the game's IntArrayTag compares their contents.
 */
public record IntArrayTag(int[] value) implements Tag {
    public static final byte ID = 11;

    @Override
    public byte getId() {
        return ID;
    }

    @Override
    public void write(DataOutput output) throws IOException {
        output.writeInt(this.value.length);
        for (int element : this.value) {
            output.writeInt(element);
        }
    }
}
