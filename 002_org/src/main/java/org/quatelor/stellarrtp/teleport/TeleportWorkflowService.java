/*
 * Runs a teleport as a countdown session followed by execution. start hands the session to
 * TeleportCountdownService together with a callback. When the countdown fires, that callback
 * resolves the intent to a destination, picks safe or unsafe execution through TeleportSafetyMode,
 * runs it with TeleportExecutor and reports to the caller's WorkflowCallback. A back location is
 * snapshotted before the move and stored in BackManager only after success. Config is read from
 * the supplier at each use, so changes reach sessions already counting down.
 */
package org.quatelor.stellarrtp.teleport;

import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;

import org.quatelor.stellarrtp.back.BackLocationStore;
import org.quatelor.stellarrtp.back.BackManager;
import org.quatelor.stellarrtp.config.StellarRtpConfig;
import org.quatelor.stellarrtp.teleport.countdown.TeleportCountdownService;

public final class TeleportWorkflowService {
    private final TeleportCountdownService teleportCountdownService;
    private final TeleportExecutor teleportExecutor;
    private final BackManager backManager;
    private final Supplier<StellarRtpConfig> configSupplier;

    public TeleportWorkflowService(
            TeleportCountdownService teleportCountdownService,
            TeleportExecutor teleportExecutor,
            BackManager backManager,
            Supplier<StellarRtpConfig> configSupplier
    ) {
        this.teleportCountdownService = teleportCountdownService;
        this.teleportExecutor = teleportExecutor;
        this.backManager = backManager;
        this.configSupplier = configSupplier;
    }

    /**
     * Same as the full overload, using a fresh random session id.
     */
    public boolean start(
            ServerPlayer player,
            TeleportIntent intent,
            long nowMillis,
            Set<UUID> watchedPlayerIds,
            TeleportCountdownService.CountdownOptions countdownOptions,
            TeleportUseCase useCase,
            TeleportSafetyMode requestedMode,
            boolean allowBackRecord,
            WorkflowCallback callback
    ) {
        return start(
                UUID.randomUUID(),
                player,
                intent,
                nowMillis,
                watchedPlayerIds,
                countdownOptions,
                useCase,
                requestedMode,
                allowBackRecord,
                callback
        );
    }

    public boolean start(
            UUID sessionId,
            ServerPlayer player,
            TeleportIntent intent,
            long nowMillis,
            Set<UUID> watchedPlayerIds,
            TeleportCountdownService.CountdownOptions countdownOptions,
            TeleportUseCase useCase,
            TeleportSafetyMode requestedMode,
            boolean allowBackRecord,
            WorkflowCallback callback
    ) {
        return teleportCountdownService.start(
                sessionId,
                player,
                intent,
                nowMillis,
                watchedPlayerIds,
                countdownOptions,
                new TeleportCountdownService.SessionCallback() {
                    @Override
                    public void onExecute(ServerPlayer executingPlayer, TeleportIntent pendingIntent) {
                        // The intent is resolved only when the countdown ends, so an intent that
                        // no longer resolves by then is reported as TARGET_UNAVAILABLE.
                        Optional<TeleportDestination> destinationOptional = pendingIntent.resolve(executingPlayer.createCommandSourceStack().getServer());
                        if (destinationOptional.isEmpty()) {
                            callback.onFailure(executingPlayer, TeleportFailureReason.TARGET_UNAVAILABLE);
                            return;
                        }

                        // The mode comes from the config as it is at execution time, not from the
                        // config when the session started.
                        TeleportSafetyMode resolvedMode = TeleportSafetyMode.resolveFor(useCase, requestedMode, configSupplier.get());
                        // The source must be captured before teleporting, because the player's
                        // position changes afterwards. It is recorded only if the teleport
                        // succeeds, so a failed attempt leaves the stored back location unchanged.
                        BackLocationStore.BackLocation pendingBack = shouldRecordBackBeforeTeleport(useCase, allowBackRecord)
                                ? backManager.snapshotTeleportSource(executingPlayer)
                                : null;
                        // Only UNSAFE skips the safety search; SAFE takes the checked path.
                        TeleportExecutor.TeleportResult result = resolvedMode == TeleportSafetyMode.UNSAFE
                                ? teleportExecutor.executeUnsafe(executingPlayer.createCommandSourceStack().getServer(), executingPlayer, destinationOptional.get())
                                : teleportExecutor.execute(executingPlayer.createCommandSourceStack().getServer(), executingPlayer, destinationOptional.get());

                        if (result.success()) {
                            if (pendingBack != null) {
                                backManager.recordBack(executingPlayer.createCommandSourceStack().getServer(), executingPlayer.getUUID(), pendingBack);
                            }
                            callback.onSuccess(executingPlayer);
                        } else {
                            // Failure reasons from the executor are passed through unchanged.
                            callback.onFailure(executingPlayer, result.reason());
                        }
                    }

                    // The pending intent is not forwarded; the caller receives only the player id
                    // and the reason.
                    @Override
                    public void onCancelled(UUID playerId, TeleportIntent pendingIntent, TeleportFailureReason reason) {
                        callback.onCancelled(playerId, reason);
                    }
                }
        );
    }

    /**
     * All three conditions must hold: the caller allows it, the use case is not BACK, and the
     * config enables recording before teleport. As a result, a BACK teleport never stores a new
     * back location.
     */
    private boolean shouldRecordBackBeforeTeleport(TeleportUseCase useCase, boolean allowBackRecord) {
        return allowBackRecord
                && useCase != TeleportUseCase.BACK
                && configSupplier.get().backRecordBeforeTeleport;
    }

    /**
     * Outcome hooks for the caller; cancellation is reported by UUID rather than by player object.
     */
    public interface WorkflowCallback {
        void onSuccess(ServerPlayer player);

        void onFailure(ServerPlayer player, TeleportFailureReason reason);

        void onCancelled(UUID playerId, TeleportFailureReason reason);
    }
}
