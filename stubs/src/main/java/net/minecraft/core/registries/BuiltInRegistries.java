// Stand-in for the game's BuiltInRegistries: the block registry.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class BuiltInRegistries {
    public static final Registry<Block> BLOCK = new Registry<>();

    static {
        // The game fills its registries before anything reads them.
        Blocks.bootstrap();
    }

    private BuiltInRegistries() {
    }
}
