package org.quatelor.stellarrtp.teleport;

import java.util.Optional;

import net.minecraft.class_1937;
import net.minecraft.class_3218;
import net.minecraft.server.MinecraftServer;

public final class CrossDimensionTeleportService {

    /**
     * Looks up the loaded level for the destination's dimension key; empty when either argument is
     * null or the server has no level under that key.
     */
    public Optional<class_3218> resolveTargetLevel(MinecraftServer server, TeleportDestination destination) {
        if (server == null || destination == null) {
            return Optional.empty();
        }
        class_3218 level = server.method_3847(destination.dimension());
        return Optional.ofNullable(level);
    }

    /**
     * Unlike the destination overload, only the level is null-checked, so a null server with a
     * non-null level throws.
     */
    public Optional<class_3218> resolveTargetLevel(MinecraftServer server, class_1937 level) {
        if (level == null) {
            return Optional.empty();
        }
        return Optional.ofNullable(server.method_3847(level.method_27983()));
    }
}
