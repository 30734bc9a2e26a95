// Stand-in for the game's NBT Tag: every tag knows its binary type id and how to write itself.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public interface Tag {
    byte getId();

    void write(DataOutput output) throws IOException;
}
