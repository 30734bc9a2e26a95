// Stand-in for the game's numeric NBT tags (int, long, float, double).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public record NumericTag(byte type, Number value) implements Tag {
    public static final byte INT = 3;
    public static final byte LONG = 4;
    public static final byte FLOAT = 5;
    public static final byte DOUBLE = 6;

    @Override
    public byte getId() {
        return this.type;
    }

    @Override
    public void write(DataOutput output) throws IOException {
        // Any type but INT, LONG or FLOAT writes a double; the game has one tag class for each
        // number type.
        switch (this.type) {
            case INT -> output.writeInt(this.value.intValue());
            case LONG -> output.writeLong(this.value.longValue());
            case FLOAT -> output.writeFloat(this.value.floatValue());
            default -> output.writeDouble(this.value.doubleValue());
        }
    }
}
