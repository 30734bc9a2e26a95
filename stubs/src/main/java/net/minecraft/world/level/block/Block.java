// Stand-in for the game's Block: whether it collides, whether its top face can carry a player,
// the fluid it holds and its tags. Each stand-in block has one state.
package net.minecraft.world.level.block;

import java.util.Set;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

public class Block {
    private final boolean collides;
    private final boolean sturdyTop;
    private final FluidState fluid;
    private final Set<TagKey<Block>> tags;
    private final BlockState defaultState = new BlockState(this);

    public Block(boolean collides, boolean sturdyTop, FluidState fluid, Set<TagKey<Block>> tags) {
        this.collides = collides;
        this.sturdyTop = sturdyTop;
        this.fluid = fluid;
        this.tags = tags;
    }

    public BlockState defaultBlockState() {
        return this.defaultState;
    }

    public boolean collides() {
        return this.collides;
    }

    public boolean sturdyTop() {
        return this.sturdyTop;
    }

    public FluidState fluid() {
        return this.fluid;
    }

    public boolean hasTag(TagKey<Block> tag) {
        return this.tags.contains(tag);
    }
}
