// Stand-in for the game's WorldBorder: a square around 0,0.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

public class WorldBorder {
    /**
     * Fixed here; the game's border can be moved and resized.
     */
    private final double halfSize = 29_999_984.0D;

    public boolean isWithinBounds(BlockPos pos) {
        return pos.getX() >= -this.halfSize && pos.getX() + 1 <= this.halfSize
                && pos.getZ() >= -this.halfSize && pos.getZ() + 1 <= this.halfSize;
    }

    public boolean isWithinBounds(Vec3 position) {
        return position.x >= -this.halfSize && position.x < this.halfSize
                && position.z >= -this.halfSize && position.z < this.halfSize;
    }
}
