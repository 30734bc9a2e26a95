// Stand-in for the game's CampfireBlock; the stand-in's campfires are always lit.
package net.minecraft.world.level.block;

import java.util.Set;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

public class CampfireBlock extends Block {
    public CampfireBlock() {
        super(true, false, FluidState.EMPTY, Set.of());
    }

    public static boolean isLitCampfire(BlockState state) {
        return state.getBlock() instanceof CampfireBlock;
    }
}
