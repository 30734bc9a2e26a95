// Stand-in for the game's Heightmap: which blocks a column's height counts.
package net.minecraft.world.level.levelgen;

import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.BlockState;

public final class Heightmap {
    private Heightmap() {
    }

    public enum Types {
        MOTION_BLOCKING,
        MOTION_BLOCKING_NO_LEAVES;

        /**
         * Blocks that stop movement, and fluids; the second kind leaves leaves out.
         */
        public boolean counts(BlockState state) {
            boolean blocking = state.getBlock().collides() || !state.getFluidState().isEmpty();
            return blocking && (this == MOTION_BLOCKING || !state.is(BlockTags.LEAVES));
        }
    }
}
