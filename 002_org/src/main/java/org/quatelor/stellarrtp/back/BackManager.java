/*
 * Captures a player's dimension, position, facing and the current time as a back point, and passes
 * reads, writes and removals straight to the shared TeleportDataStorage, keyed by player UUID.
 * recordDeath and recordTeleport snapshot the player's state at the moment of the call and store
 * it at once.
 */
package org.quatelor.stellarrtp.back;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.quatelor.stellarrtp.data.TeleportDataStorage;

public final class BackManager {
    private final TeleportDataStorage dataStorage;

    public BackManager(TeleportDataStorage dataStorage) {
        this.dataStorage = dataStorage;
    }

    public void recordDeath(MinecraftServer server, ServerPlayer player) {
        recordBack(server, player.getUUID(), createBack(player, BackLocationStore.BackSource.DEATH));
    }

    public void recordTeleport(MinecraftServer server, ServerPlayer player) {
        recordBack(server, player.getUUID(), createBack(player, BackLocationStore.BackSource.TELEPORT));
    }

    /**
     * Builds a TELEPORT back point without storing it, so a caller can capture the origin before
     * moving the player and save it later through recordBack.
     */
    public BackLocationStore.BackLocation snapshotTeleportSource(ServerPlayer player) {
        return createBack(player, BackLocationStore.BackSource.TELEPORT);
    }

    public void recordBack(MinecraftServer server, UUID playerId, BackLocationStore.BackLocation backLocation) {
        this.dataStorage.setBack(server, playerId, backLocation);
    }

    public Optional<BackLocationStore.BackLocation> getBack(MinecraftServer server, UUID playerId) {
        return this.dataStorage.getBack(server, playerId);
    }

    public void clearBack(MinecraftServer server, UUID playerId) {
        this.dataStorage.removeBack(server, playerId);
    }

    /**
     * Yaw comes from getYRot and pitch from getXRot. The timestamp is wall-clock millis at
     * capture.
     */
    private BackLocationStore.BackLocation createBack(ServerPlayer player, BackLocationStore.BackSource source) {
        return new BackLocationStore.BackLocation(
                player.level().dimension(),
                player.getX(),
                player.getY(),
                player.getZ(),
                player.getYRot(),
                player.getXRot(),
                System.currentTimeMillis(),
                source
        );
    }
}
