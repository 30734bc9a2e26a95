// Stand-in for the game's BlockState: answers for its block.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class BlockState {
    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    public Block getBlock() {
        return this.block;
    }

    public boolean is(Block other) {
        return this.block == other;
    }

    public boolean is(TagKey<Block> tag) {
        return this.block.hasTag(tag);
    }

    /**
     * Only Blocks.AIR counts here; in the game, cave air and void air are air too.
     */
    public boolean isAir() {
        return this.block == Blocks.AIR;
    }

    public FluidState getFluidState() {
        return this.block.fluid();
    }

    /**
     * A full cube or nothing here, whereas the game returns the block's real shape.
     */
    public VoxelShape getCollisionShape(Level level, BlockPos pos) {
        return this.block.collides() ? VoxelShape.BLOCK : VoxelShape.EMPTY;
    }

    /**
     * Only a top face is ever sturdy in the stand-in, as only landing is asked about.
     */
    public boolean isFaceSturdy(Level level, BlockPos pos, Direction direction) {
        return direction == Direction.UP && this.block.sturdyTop();
    }
}
