/*
 * Runs delayed teleports. start records where each watched player stands and stores the session,
 * its callback and a session-id index. tick then re-checks every active session until it executes
 * or is cancelled. A session is cancelled when a watched player goes offline, dies, comes into
 * danger or moves past the threshold, or when the intent no longer resolves. Otherwise onExecute
 * runs once the execute time passes. The three maps are cleared together in removeSession, so each
 * session fires a callback at most once, and a zero countdown validates and calls back at once
 * without storing anything.
 */
package org.quatelor.stellarrtp.teleport.countdown;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.quatelor.stellarrtp.message.MessageKey;
import org.quatelor.stellarrtp.message.MessageService;
import org.quatelor.stellarrtp.teleport.TeleportFailureReason;
import org.quatelor.stellarrtp.teleport.TeleportIntent;
import org.quatelor.stellarrtp.teleport.safety.DangerReason;
import org.quatelor.stellarrtp.teleport.safety.DangerStateChecker;

public final class TeleportCountdownService {
    /**
     * Three seconds; start and tick round the remaining time up to whole seconds for messages.
     */
    public static final long DEFAULT_COUNTDOWN_MILLIS = 3_000L;
    /**
     * Compared as a squared distance in isMoved, so 0.25 means a move of more than 0.25 blocks
     * (0.0625 squared) from the start position cancels.
     */
    public static final double DEFAULT_MOVEMENT_THRESHOLD = 0.25D;

    /**
     * Keyed by the teleporting player, so a player has at most one pending countdown and start
     * refuses a second.
     */
    private final Map<UUID, TeleportSession> activeSessions = new HashMap<>();
    /**
     * Same key as activeSessions; removeSession clears both entries together.
     */
    private final Map<UUID, SessionCallback> callbacks = new HashMap<>();
    /**
     * Reverse index from session id to teleporting player, used by cancelSession and to reject a
     * session id already in use.
     */
    private final Map<UUID, UUID> teleportingPlayerBySessionId = new HashMap<>();
    private final DangerStateChecker dangerStateChecker;
    private final MessageService messageService;

    public TeleportCountdownService(DangerStateChecker dangerStateChecker, MessageService messageService) {
        this.dangerStateChecker = dangerStateChecker;
        this.messageService = messageService;
    }

    /**
     * Watches only the teleporting player, with a fresh random session id and default options.
     */
    public boolean start(ServerPlayer player, TeleportIntent intent, long nowMillis, SessionCallback callback) {
        return start(UUID.randomUUID(), player, intent, nowMillis, Set.of(player.getUUID()), CountdownOptions.defaults(), callback);
    }

    /**
     * The teleporting player is added to the watched set even if the caller leaves it out.
     */
    public boolean start(ServerPlayer player, TeleportIntent intent, long nowMillis, Set<UUID> watchedPlayerIds, SessionCallback callback) {
        return start(UUID.randomUUID(), player, intent, nowMillis, watchedPlayerIds, CountdownOptions.defaults(), callback);
    }

    public boolean start(
            ServerPlayer player,
            TeleportIntent intent,
            long nowMillis,
            Set<UUID> watchedPlayerIds,
            CountdownOptions options,
            SessionCallback callback
    ) {
        return start(UUID.randomUUID(), player, intent, nowMillis, watchedPlayerIds, options, callback);
    }

    /**
     * Returns false and calls no callback when the id is null or already in use, when the player
     * already has a session, or when any watched player is offline, dead or removed. Returns true
     * both when a countdown is stored and when a zero countdown has already executed or cancelled
     * through the callback, so true does not mean the teleport happened.
     */
    public boolean start(
            UUID sessionId,
            ServerPlayer player,
            TeleportIntent intent,
            long nowMillis,
            Set<UUID> watchedPlayerIds,
            CountdownOptions options,
            SessionCallback callback
    ) {
        UUID teleportingPlayerId = player.getUUID();
        if (sessionId == null || activeSessions.containsKey(teleportingPlayerId) || teleportingPlayerBySessionId.containsKey(sessionId)) {
            return false;
        }

        // Null options fall back to defaults, and a negative duration becomes zero, so it runs
        // immediately.
        CountdownOptions normalizedOptions = normalizeOptions(options);
        long countdownMillis = normalizedOptions.countdownMillis();
        Set<UUID> watchedIds = normalizeWatchedIds(teleportingPlayerId, watchedPlayerIds);
        List<TeleportSession.WatchedPlayer> watchedPlayers = new ArrayList<>(watchedIds.size());
        for (UUID watchedId : watchedIds) {
            // A watched player missing at start makes start fail outright, while a later
            // disappearance cancels with PLAYER_OFFLINE.
            ServerPlayer watchedPlayer = player.createCommandSourceStack().getServer().getPlayerList().getPlayer(watchedId);
            if (watchedPlayer == null || !watchedPlayer.isAlive() || watchedPlayer.isRemoved()) {
                return false;
            }
            // Snapshots dimension and position now; isMoved measures later movement from this
            // point.
            watchedPlayers.add(new TeleportSession.WatchedPlayer(
                    watchedId,
                    watchedPlayer.level().dimension(),
                    watchedPlayer.getX(),
                    watchedPlayer.getY(),
                    watchedPlayer.getZ()
            ));
        }

        // No countdown: validate once and execute or cancel right away.
        if (countdownMillis <= 0L) {
            // The first failing watched player stops the loop and is the one reported; movement is
            // not checked because nobody has had time to move.
            for (TeleportSession.WatchedPlayer watchedPlayer : watchedPlayers) {
                TeleportFailureReason failure = validateWatchedPlayerState(
                        player.createCommandSourceStack().getServer(),
                        watchedPlayer,
                        nowMillis,
                        normalizedOptions.cancelOnDanger()
                );
                if (failure != null) {
                    callback.onCancelled(watchedPlayer.playerId(), intent, failure);
                    return true;
                }
            }

            // Runs after the player checks, so a player failure is reported in preference to an
            // unavailable target.
            if (intent.resolve(player.createCommandSourceStack().getServer()).isEmpty()) {
                callback.onCancelled(teleportingPlayerId, intent, TeleportFailureReason.TARGET_UNAVAILABLE);
                return true;
            }

            callback.onExecute(player, intent);
            return true;
        }

        // executeAtMillis is absolute, e.g. nowMillis 10_000 with a 3_000 countdown gives 13_000.
        TeleportSession session = new TeleportSession(
                sessionId,
                teleportingPlayerId,
                intent,
                nowMillis,
                nowMillis + countdownMillis,
                watchedPlayers,
                normalizedOptions.movementThreshold(),
                normalizedOptions.cancelOnMove(),
                normalizedOptions.cancelOnDanger()
        );
        // All three maps are written together; removeSession relies on them matching.
        activeSessions.put(teleportingPlayerId, session);
        callbacks.put(teleportingPlayerId, callback);
        teleportingPlayerBySessionId.put(sessionId, teleportingPlayerId);

        // Rounds up so a partial second still counts: 2_500 ms gives 3 and 3_000 ms gives 3.
        int seconds = (int) Math.ceil(countdownMillis / 1000.0D);
        messageService.sendPlayer(player, MessageKey.COUNTDOWN_STARTED, seconds);
        // Records this second as announced, so a tick still in the same second does not resend the
        // action bar.
        announceCountdownSecond(player, session, seconds);
        return true;
    }

    /**
     * Cancels every session in which the player teleports or is watched, reporting that player as
     * the cause. It iterates a copy because cancel removes entries from activeSessions.
     */
    public void cancelForPlayer(UUID playerId, TeleportFailureReason reason) {
        for (TeleportSession watchedSession : new ArrayList<>(activeSessions.values())) {
            if (watchedSession.teleportingPlayerId().equals(playerId) || watchedSession.watchedPlayer(playerId) != null) {
                cancel(watchedSession, playerId, reason);
            }
        }
    }

    /**
     * Returns true only if this call found the active session with this id and cancelled it.
     */
    public boolean cancelSession(UUID sessionId, UUID cancelledPlayerId, TeleportFailureReason reason) {
        UUID teleportingPlayerId = teleportingPlayerBySessionId.get(sessionId);
        if (teleportingPlayerId == null) {
            return false;
        }

        TeleportSession session = activeSessions.get(teleportingPlayerId);
        // Also clears the mapping when the player's current session has a different id.
        if (session == null || !session.sessionId().equals(sessionId)) {
            // Stale mapping: the player's active session is a different one or gone.
            teleportingPlayerBySessionId.remove(sessionId);
            return false;
        }

        cancel(session, cancelledPlayerId, reason);
        return true;
    }

    public boolean hasActiveSession(UUID playerId) {
        return activeSessions.containsKey(playerId);
    }

    /**
     * Each callback is told the teleporting player was the one cancelled.
     */
    public void clearAll(TeleportFailureReason reason) {
        for (TeleportSession session : new ArrayList<>(activeSessions.values())) {
            cancel(session, session.teleportingPlayerId(), reason);
        }
    }

    public void tick(MinecraftServer server, long nowMillis) {
        // A copy is needed because processSession removes sessions and callbacks may start or
        // cancel others during the loop.
        List<TeleportSession> snapshot = new ArrayList<>(activeSessions.values());
        for (TeleportSession session : snapshot) {
            processSession(server, nowMillis, session);
        }
    }

    /**
     * Checks run in a fixed order: teleporting player present, then each watched player's
     * presence, danger and movement, then whether the target resolves, and only then the clock.
     * The first failure cancels and ends processing for this tick.
     */
    private void processSession(MinecraftServer server, long nowMillis, TeleportSession session) {
        // Skips a session already removed or replaced earlier in this tick, for example by another
        // session's callback.
        if (activeSessions.get(session.teleportingPlayerId()) != session) {
            return;
        }

        ServerPlayer teleportingPlayer = server.getPlayerList().getPlayer(session.teleportingPlayerId());
        if (teleportingPlayer == null || !teleportingPlayer.isAlive() || teleportingPlayer.isRemoved()) {
            cancel(session, session.teleportingPlayerId(), TeleportFailureReason.PLAYER_OFFLINE);
            return;
        }

        for (TeleportSession.WatchedPlayer watchedPlayer : session.watchedPlayers()) {
            ServerPlayer onlinePlayer = server.getPlayerList().getPlayer(watchedPlayer.playerId());
            if (onlinePlayer == null || !onlinePlayer.isAlive() || onlinePlayer.isRemoved()) {
                cancel(session, watchedPlayer.playerId(), TeleportFailureReason.PLAYER_OFFLINE);
                return;
            }

            if (session.cancelOnDanger()) {
                TeleportFailureReason dangerFailure = resolveDangerFailure(dangerStateChecker.checkDanger(onlinePlayer, nowMillis));
                if (dangerFailure != null) {
                    cancel(session, watchedPlayer.playerId(), dangerFailure);
                    return;
                }
            }

            if (session.cancelOnMove() && isMoved(onlinePlayer, watchedPlayer, session)) {
                cancel(session, watchedPlayer.playerId(), TeleportFailureReason.MOVED);
                return;
            }
        }

        if (session.intent().resolve(server).isEmpty()) {
            cancel(session, session.teleportingPlayerId(), TeleportFailureReason.TARGET_UNAVAILABLE);
            return;
        }

        // Still waiting: executeAtMillis 13_000 at now 10_400 leaves 2_600 ms, shown as 3, and the
        // action bar is sent only when that number changes.
        if (nowMillis < session.executeAtMillis()) {
            int secondsRemaining = (int) Math.ceil((session.executeAtMillis() - nowMillis) / 1000.0D);
            announceCountdownSecond(teleportingPlayer, session, secondsRemaining);
            return;
        }

        // Removal happens before onExecute, so a null result means the session was already
        // handled, and a callback that starts a new session for the same player is not blocked.
        SessionCallback callback = removeSession(session);
        if (callback == null) {
            return;
        }

        session.setState(TeleportSessionState.EXECUTING);
        callback.onExecute(teleportingPlayer, session.intent());
        session.setState(TeleportSessionState.COMPLETED);
    }

    /**
     * On an already removed session removeSession returns null and no callback fires.
     */
    private void cancel(TeleportSession session, UUID cancelledPlayerId, TeleportFailureReason reason) {
        SessionCallback callback = removeSession(session);
        if (callback == null) {
            return;
        }

        session.setState(TeleportSessionState.CANCELLED);
        callback.onCancelled(cancelledPlayerId, session.intent(), reason);
    }

    private boolean isMoved(ServerPlayer player, TeleportSession.WatchedPlayer watchedPlayer, TeleportSession session) {
        // Changing dimension counts as moving whatever the coordinates.
        if (!player.level().dimension().equals(watchedPlayer.startDimension())) {
            return true;
        }

        double dx = player.getX() - watchedPlayer.startX();
        double dy = player.getY() - watchedPlayer.startY();
        double dz = player.getZ() - watchedPlayer.startZ();
        double distSq = dx * dx + dy * dy + dz * dz;
        // Squares avoid a square root: with threshold 0.25, a shift of 0.3 on one axis gives 0.09
        // > 0.0625 and cancels, and a threshold of 0 cancels on any change.
        double thresholdSq = session.movementThreshold() * session.movementThreshold();
        return distSq > thresholdSq;
    }

    // Returns null when the session was no longer active, so callbacks fire at most once.
    private SessionCallback removeSession(TeleportSession session) {
        // The two-argument remove succeeds only if this exact session is still mapped, since
        // TeleportSession does not override equals.
        if (!activeSessions.remove(session.teleportingPlayerId(), session)) {
            return null;
        }

        // Removes the index entry only if it still points at this player.
        teleportingPlayerBySessionId.remove(session.sessionId(), session.teleportingPlayerId());
        return callbacks.remove(session.teleportingPlayerId());
    }

    /**
     * Priority when several reasons apply: recent damage, then recent attack, then any other
     * reason as DANGEROUS_STATE.
     */
    private TeleportFailureReason resolveDangerFailure(Set<DangerReason> dangerReasons) {
        if (dangerReasons.isEmpty()) {
            return null;
        }

        if (dangerReasons.contains(DangerReason.RECENT_DAMAGE)) {
            return TeleportFailureReason.DAMAGED;
        }
        if (dangerReasons.contains(DangerReason.RECENT_ATTACK)) {
            return TeleportFailureReason.ATTACKED;
        }
        return TeleportFailureReason.DANGEROUS_STATE;
    }

    /**
     * A null set watches only the teleporting player, who is always included; duplicate ids
     * collapse.
     */
    private Set<UUID> normalizeWatchedIds(UUID teleportingPlayerId, Set<UUID> watchedPlayerIds) {
        Set<UUID> normalized = new HashSet<>();
        if (watchedPlayerIds != null) {
            normalized.addAll(watchedPlayerIds);
        }
        normalized.add(teleportingPlayerId);
        return normalized;
    }

    /**
     * NaN or infinite thresholds revert to 0.25, and negative ones clamp to 0.
     */
    private CountdownOptions normalizeOptions(CountdownOptions options) {
        CountdownOptions resolved = options == null ? CountdownOptions.defaults() : options;
        return new CountdownOptions(
                Math.max(0L, resolved.countdownMillis()),
                resolved.cancelOnMove(),
                resolved.cancelOnDanger(),
                Double.isFinite(resolved.movementThreshold())
                        ? Math.max(0.0D, resolved.movementThreshold())
                        : DEFAULT_MOVEMENT_THRESHOLD
        );
    }

    /**
     * Same presence and danger checks as processSession, used for a zero countdown; returns null
     * when the player may proceed.
     */
    private TeleportFailureReason validateWatchedPlayerState(
            MinecraftServer server,
            TeleportSession.WatchedPlayer watchedPlayer,
            long nowMillis,
            boolean cancelOnDanger
    ) {
        ServerPlayer onlinePlayer = server.getPlayerList().getPlayer(watchedPlayer.playerId());
        if (onlinePlayer == null || !onlinePlayer.isAlive() || onlinePlayer.isRemoved()) {
            return TeleportFailureReason.PLAYER_OFFLINE;
        }

        if (!cancelOnDanger) {
            return null;
        }

        return resolveDangerFailure(dangerStateChecker.checkDanger(onlinePlayer, nowMillis));
    }

    private void announceCountdownSecond(ServerPlayer player, TeleportSession session, int secondsRemaining) {
        // Values below 1 send nothing.
        if (secondsRemaining < 1) {
            return;
        }

        if (session.markCountdownSecondAnnounced(secondsRemaining)) {
            messageService.sendActionBar(player, MessageKey.COUNTDOWN_ACTIONBAR, secondsRemaining);
        }
    }

    /**
     * onExecute is called from start for a zero countdown or from tick. onCancelled receives the
     * player whose state caused the cancellation, which may be a watched player rather than the
     * teleporting one.
     */
    public interface SessionCallback {
        void onExecute(ServerPlayer player, TeleportIntent intent);

        void onCancelled(UUID cancelledPlayerId, TeleportIntent intent, TeleportFailureReason reason);
    }

    public record CountdownOptions(
            long countdownMillis,
            boolean cancelOnMove,
            boolean cancelOnDanger,
            double movementThreshold
    ) {
        /**
         * Three seconds, cancel on both movement and danger, 0.25 block threshold.
         */
        public static CountdownOptions defaults() {
            return new CountdownOptions(
                    DEFAULT_COUNTDOWN_MILLIS,
                    true,
                    true,
                    DEFAULT_MOVEMENT_THRESHOLD
            );
        }
    }
}
