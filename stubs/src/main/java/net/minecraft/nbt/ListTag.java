// Stand-in for the game's ListTag: an ordered list of tags of one type.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class ListTag implements Tag {
    public static final byte ID = 9;
    private final List<Tag> elements = new ArrayList<>();

    @Override
    public byte getId() {
        return ID;
    }

    public int size() {
        return this.elements.size();
    }

    public boolean add(Tag tag) {
        return this.elements.add(tag);
    }

    public Optional<CompoundTag> getCompound(int index) {
        // An index out of range throws in this stub; the game gives an empty result.
        return this.elements.get(index) instanceof CompoundTag compound ? Optional.of(compound) : Optional.empty();
    }

    @Override
    public void write(DataOutput output) throws IOException {
        output.writeByte(this.elements.isEmpty() ? 0 : this.elements.get(0).getId());
        output.writeInt(this.elements.size());
        for (Tag element : this.elements) {
            element.write(output);
        }
    }
}
