// Stand-in for the game's Blocks: the ground of the stand-in levels and every block the mod names.
package net.minecraft.world.level.block;

import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.material.FluidState;

public final class Blocks {
    public static final Block AIR = register("air", new Block(false, false, FluidState.EMPTY, Set.of()));
    public static final Block STONE = register("stone", solid());
    public static final Block GRASS_BLOCK = register("grass_block", solid());
    public static final Block BEDROCK = register("bedrock", solid());
    public static final Block MAGMA_BLOCK = register("magma_block", solid());
    public static final Block OAK_LEAVES = register("oak_leaves", new Block(true, false, FluidState.EMPTY, Set.of(BlockTags.LEAVES)));
    public static final Block CACTUS = register("cactus", new Block(true, false, FluidState.EMPTY, Set.of()));
    public static final Block POWDER_SNOW = register("powder_snow", new Block(false, false, FluidState.EMPTY, Set.of()));
    public static final Block WATER = register("water", new Block(false, false, new FluidState(FluidTags.WATER), Set.of()));
    public static final Block LAVA = register("lava", new Block(false, false, new FluidState(FluidTags.LAVA), Set.of()));
    public static final Block FIRE = register("fire", new Block(false, false, FluidState.EMPTY, Set.of()));
    public static final Block SOUL_FIRE = register("soul_fire", new Block(false, false, FluidState.EMPTY, Set.of()));
    public static final Block CAMPFIRE = register("campfire", new CampfireBlock());

    private Blocks() {
    }

    /**
     * Loads this class, and so fills the block registry.
     */
    public static void bootstrap() {
    }

    private static Block solid() {
        return new Block(true, true, FluidState.EMPTY, Set.of());
    }

    private static Block register(String path, Block block) {
        return BuiltInRegistries.BLOCK.register(Identifier.withDefaultNamespace(path), block);
    }
}
