// Stand-in for the game's LevelData: only the respawn point is kept.
package net.minecraft.world.level.storage;

import net.minecraft.core.BlockPos;

public final class LevelData {
    private LevelData() {
    }

    public record RespawnData(BlockPos pos) {
    }
}
