/*
 * Holds one countdown's fixed settings, the start positions of its watched players keyed by id, a
 * lifecycle state and the last announced second. Everything except state and the announced second
 * is set once in the constructor. TeleportCountdownService reads these values on each tick and
 * sets the state when the session executes or is cancelled.
 */
package org.quatelor.stellarrtp.teleport.countdown;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

import org.quatelor.stellarrtp.teleport.TeleportIntent;

public final class TeleportSession {
    private final UUID sessionId;
    private final UUID teleportingPlayerId;
    private final TeleportIntent intent;
    private final long createdAtMillis;
    private final long executeAtMillis;
    /**
     * Keyed by player id, so a later entry with the same id replaces an earlier one.
     */
    private final Map<UUID, WatchedPlayer> watchedPlayers;
    private final double movementThreshold;
    private final boolean cancelOnMove;
    private final boolean cancelOnDanger;
    /**
     * MIN_VALUE means nothing announced yet, so the first real second always passes the check.
     */
    private int lastAnnouncedCountdownSecond = Integer.MIN_VALUE;
    /**
     * Starts WAITING, and the service moves it to EXECUTING then COMPLETED, or to CANCELLED.
     */
    private TeleportSessionState state;

    public TeleportSession(
            UUID sessionId,
            UUID teleportingPlayerId,
            TeleportIntent intent,
            long createdAtMillis,
            long executeAtMillis,
            Collection<WatchedPlayer> watchedPlayers,
            double movementThreshold,
            boolean cancelOnMove,
            boolean cancelOnDanger
    ) {
        this.sessionId = sessionId;
        this.teleportingPlayerId = teleportingPlayerId;
        this.intent = intent;
        this.createdAtMillis = createdAtMillis;
        this.executeAtMillis = executeAtMillis;
        this.watchedPlayers = new HashMap<>();
        for (WatchedPlayer watchedPlayer : watchedPlayers) {
            this.watchedPlayers.put(watchedPlayer.playerId(), watchedPlayer);
        }
        this.movementThreshold = movementThreshold;
        this.cancelOnMove = cancelOnMove;
        this.cancelOnDanger = cancelOnDanger;
        this.state = TeleportSessionState.WAITING;
    }

    public UUID sessionId() {
        return this.sessionId;
    }

    public UUID teleportingPlayerId() {
        return this.teleportingPlayerId;
    }

    public TeleportIntent intent() {
        return this.intent;
    }

    public long createdAtMillis() {
        return this.createdAtMillis;
    }

    public long executeAtMillis() {
        return this.executeAtMillis;
    }

    /**
     * Returns the map's live values view, not a copy.
     */
    public Collection<WatchedPlayer> watchedPlayers() {
        return this.watchedPlayers.values();
    }

    public WatchedPlayer watchedPlayer(UUID playerId) {
        return this.watchedPlayers.get(playerId);
    }

    // Returns true only the first time a given second is seen in a row.
    public boolean markCountdownSecondAnnounced(int seconds) {
        if (this.lastAnnouncedCountdownSecond == seconds) {
            return false;
        }

        this.lastAnnouncedCountdownSecond = seconds;
        return true;
    }

    public double movementThreshold() {
        return this.movementThreshold;
    }

    public boolean cancelOnMove() {
        return this.cancelOnMove;
    }

    public boolean cancelOnDanger() {
        return this.cancelOnDanger;
    }

    public TeleportSessionState state() {
        return this.state;
    }

    public void setState(TeleportSessionState state) {
        this.state = state;
    }

    /**
     * Dimension and coordinates captured when the session was created.
     */
    public record WatchedPlayer(
            UUID playerId,
            ResourceKey<Level> startDimension,
            double startX,
            double startY,
            double startZ
    ) {
    }
}
