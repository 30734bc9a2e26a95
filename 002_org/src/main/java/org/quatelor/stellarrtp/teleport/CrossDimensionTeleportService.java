/*
 * Looks up the loaded ServerLevel for a destination's dimension key or for an existing level's
 * dimension. It returns empty when an input is null or when the server holds no level for that
 * key.
 */
package org.quatelor.stellarrtp.teleport;

import java.util.Optional;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public final class CrossDimensionTeleportService {

    public Optional<ServerLevel> resolveTargetLevel(MinecraftServer server, TeleportDestination destination) {
        // A null server or destination yields empty instead of throwing.
        if (server == null || destination == null) {
            return Optional.empty();
        }
        ServerLevel level = server.getLevel(destination.dimension());
        return Optional.ofNullable(level);
    }

    /**
     * Resolves the level again through the server by its dimension key, so the result is whatever
     * level this server holds for that key.
     */
    public Optional<ServerLevel> resolveTargetLevel(MinecraftServer server, Level level) {
        if (level == null) {
            return Optional.empty();
        }
        return Optional.ofNullable(server.getLevel(level.dimension()));
    }
}
