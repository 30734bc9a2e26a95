/*
 * Moves a player to a TeleportDestination, either through a safety search or directly, and reports
 * the outcome as a TeleportResult instead of throwing. Both paths first reject non-finite
 * coordinates and then ask CrossDimensionTeleportService for the target level. The checked path
 * then loads the destination chunk, asks SafeLocationFinder for a standable block and teleports to
 * that block's centre. The unchecked path only verifies height, world bounds and the world border.
 * Each move ends in teleport, which clears fall state and motion and plays the EffectService
 * effects.
 */
package org.quatelor.stellarrtp.teleport;

import java.util.Collections;
import java.util.Locale;
import java.util.Optional;
import java.util.logging.Logger;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

import org.quatelor.stellarrtp.effect.EffectService;
import org.quatelor.stellarrtp.teleport.safety.SafeLocationFinder;
import org.quatelor.stellarrtp.teleport.safety.SafetyCheckResult;
import org.quatelor.stellarrtp.teleport.safety.SafetyFailureReason;

public final class TeleportExecutor {
    private static final Logger LOGGER = Logger.getLogger(TeleportExecutor.class.getName());
    private final CrossDimensionTeleportService crossDimensionTeleportService;
    private final SafeLocationFinder safeLocationFinder;
    private final EffectService effectService;

    /**
     * Outcome of an attempt: reason is null on success and set on every failure.
     */
    public record TeleportResult(boolean success, TeleportFailureReason reason) {
        public static TeleportResult ok() {
            return new TeleportResult(true, null);
        }

        public static TeleportResult fail(TeleportFailureReason reason) {
            return new TeleportResult(false, reason);
        }
    }

    public TeleportExecutor(
            CrossDimensionTeleportService crossDimensionTeleportService,
            SafeLocationFinder safeLocationFinder,
            EffectService effectService
    ) {
        this.crossDimensionTeleportService = crossDimensionTeleportService;
        this.safeLocationFinder = safeLocationFinder;
        this.effectService = effectService;
    }

    public TeleportResult execute(MinecraftServer server, ServerPlayer player, TeleportDestination destination) {
        return execute(server, player, destination, false);
    }

    public TeleportResult execute(
            MinecraftServer server,
            ServerPlayer player,
            TeleportDestination destination,
            boolean debugLogging
    ) {
        // NaN or infinite coordinates are rejected before any level lookup or chunk load; yaw and
        // pitch are not checked.
        if (!hasFiniteCoordinates(destination)) {
            return TeleportResult.fail(TeleportFailureReason.INTERNAL_ERROR);
        }
        Optional<ServerLevel> targetLevelOptional = crossDimensionTeleportService.resolveTargetLevel(server, destination);
        if (targetLevelOptional.isEmpty()) {
            return TeleportResult.fail(TeleportFailureReason.DIMENSION_UNAVAILABLE);
        }
        ServerLevel targetLevel = targetLevelOptional.get();
        // Loads the chunk holding the destination column before the safety search inspects it.
        ensureTargetChunkLoaded(targetLevel, destination.x(), destination.z());

        SafetyCheckResult safety = safeLocationFinder.findSafe(targetLevel, destination.x(), destination.y(), destination.z());
        if (debugLogging) {
            logSafeTeleportResult(destination, safety);
        }
        if (!safety.safe()) {
            // Only chunk-unloaded and dimension-unavailable keep their own reason; every other
            // failure reason becomes NO_SAFE_LOCATION.
            return switch (safety.failureReason().orElse(null)) {
                case CHUNK_UNLOADED -> TeleportResult.fail(TeleportFailureReason.CHUNK_UNLOADED);
                case DIMENSION_UNAVAILABLE -> TeleportResult.fail(TeleportFailureReason.DIMENSION_UNAVAILABLE);
                default -> TeleportResult.fail(TeleportFailureReason.NO_SAFE_LOCATION);
            };
        }

        BlockPos safePos = safety.safeBlockPos().orElseThrow();
        // The player is placed in the centre of the chosen block by adding 0.5 on X and Z, e.g.
        // block (10,64,-3) becomes (10.5,64.0,-2.5); Y stays on the block's base.
        return teleport(player, targetLevel, safePos.getX() + 0.5D, safePos.getY(), safePos.getZ() + 0.5D, destination);
    }

    /**
     * Teleports to the exact requested coordinates with no chunk load or safety search; only
     * finiteness, the dimension and world bounds are checked.
     */
    public TeleportResult executeUnsafe(MinecraftServer server, ServerPlayer player, TeleportDestination destination) {
        if (!hasFiniteCoordinates(destination)) {
            return TeleportResult.fail(TeleportFailureReason.INTERNAL_ERROR);
        }
        Optional<ServerLevel> targetLevelOptional = crossDimensionTeleportService.resolveTargetLevel(server, destination);
        if (targetLevelOptional.isEmpty()) {
            return TeleportResult.fail(TeleportFailureReason.DIMENSION_UNAVAILABLE);
        }
        ServerLevel targetLevel = targetLevelOptional.get();
        if (!isWithinUnsafeTeleportBounds(targetLevel, destination)) {
            return TeleportResult.fail(TeleportFailureReason.NO_SAFE_LOCATION);
        }
        return teleport(player, targetLevel, destination.x(), destination.y(), destination.z(), destination);
    }

    /**
     * Debug line for the checked path; an absent position or reason prints as none, and
     * Locale.ROOT keeps the decimal format independent of server locale.
     */
    private void logSafeTeleportResult(TeleportDestination destination, SafetyCheckResult safety) {
        String safePos = safety.safeBlockPos()
                .map(this::formatBlockPos)
                .orElse("none");
        String failureReason = safety.failureReason()
                .map(Enum::name)
                .orElse("none");
        LOGGER.info(() -> String.format(
                Locale.ROOT,
                "[StellarRTP] safeTeleport destination=(%.3f,%.3f,%.3f) resultSafe=%s safePos=%s failureReason=%s",
                destination.x(),
                destination.y(),
                destination.z(),
                safety.safe(),
                safePos,
                failureReason
        ));
    }

    private String formatBlockPos(BlockPos pos) {
        return String.format(Locale.ROOT, "(%d,%d,%d)", pos.getX(), pos.getY(), pos.getZ());
    }

    /**
     * Block coordinates become chunk coordinates by flooring and then shifting right by 4, since a
     * chunk is 16 blocks wide. Flooring first matters for negatives: x=-0.5 floors to -1 and gives
     * chunk -1, where a plain int cast would give 0 and chunk 0; x=37.9 gives 37>>4=2.
     */
    private void ensureTargetChunkLoaded(ServerLevel level, double x, double z) {
        int chunkX = ((int) Math.floor(x)) >> 4;
        int chunkZ = ((int) Math.floor(z)) >> 4;
        level.getChunk(chunkX, chunkZ);
    }

    private TeleportResult teleport(
            ServerPlayer player,
            ServerLevel targetLevel,
            double x,
            double y,
            double z,
            TeleportDestination destination
    ) {
        // The empty set means no coordinate or rotation is relative, so every value is absolute.
        boolean teleported = player.teleportTo(
                targetLevel,
                x,
                y,
                z,
                Collections.emptySet(),
                destination.yaw(),
                destination.pitch(),
                true
        );
        if (!teleported) {
            return TeleportResult.fail(TeleportFailureReason.INTERNAL_ERROR);
        }
        // Clears fall distance and momentum carried from the old position, so the player takes no
        // fall damage and does not keep moving on arrival.
        player.resetFallDistance();
        player.setDeltaMovement(Vec3.ZERO);
        player.setOnGround(true);
        effectService.playTeleportEffects(player);
        return TeleportResult.ok();
    }

    private boolean hasFiniteCoordinates(TeleportDestination destination) {
        return Double.isFinite(destination.x())
                && Double.isFinite(destination.y())
                && Double.isFinite(destination.z());
    }

    /**
     * Y is compared against the level's height limits first. BlockPos.containing then floors each
     * coordinate, and that block must also lie inside the world border; e.g. y=-70 in a level with
     * minimum -64 fails at once.
     */
    private boolean isWithinUnsafeTeleportBounds(ServerLevel targetLevel, TeleportDestination destination) {
        if (destination.y() < targetLevel.getMinY() || destination.y() > targetLevel.getMaxY()) {
            return false;
        }
        BlockPos targetPos = BlockPos.containing(destination.x(), destination.y(), destination.z());
        return targetLevel.isInWorldBounds(targetPos) && targetLevel.getWorldBorder().isWithinBounds(targetPos);
    }
}
