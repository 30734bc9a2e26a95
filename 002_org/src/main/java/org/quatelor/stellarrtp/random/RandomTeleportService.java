/*
 * Runs random-teleport searches for players and spreads the work over server ticks. startSearch
 * reads the config once, resolves the target level and centre point, and stores one SearchSession
 * per player UUID. Each call to tick runs up to attemptsPerTick candidate tries for every stored
 * session and reports each try through the session's SearchCallback, then one found destination or
 * one failure reason. A session leaves the map when it finds a spot, runs out of attempts, loses
 * its player or level, or is cancelled or cleared. Candidates are drawn evenly by area over a ring
 * around the centre, kept inside the world border, placed on the heightmap top, and then checked
 * by SafeLocationFinder unless the safety mode is UNSAFE.
 */
package org.quatelor.stellarrtp.random;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;

import org.quatelor.stellarrtp.config.StellarRtpConfig;
import org.quatelor.stellarrtp.teleport.CrossDimensionTeleportService;
import org.quatelor.stellarrtp.teleport.TeleportDestination;
import org.quatelor.stellarrtp.teleport.TeleportFailureReason;
import org.quatelor.stellarrtp.teleport.TeleportSafetyMode;
import org.quatelor.stellarrtp.teleport.TeleportUseCase;
import org.quatelor.stellarrtp.teleport.safety.SafeLocationFinder;
import org.quatelor.stellarrtp.teleport.safety.SafetyCheckResult;

public final class RandomTeleportService {
    private final Supplier<StellarRtpConfig> configSupplier;
    private final CrossDimensionTeleportService crossDimensionTeleportService;
    private final SafeLocationFinder safeLocationFinder;
    /**
     * Holds at most one session per player. Each entry is removed on success, on failure, by
     * cancelForPlayer or by clearAll.
     */
    private final Map<UUID, SearchSession> activeSearches = new HashMap<>();

    public RandomTeleportService(
            Supplier<StellarRtpConfig> configSupplier,
            CrossDimensionTeleportService crossDimensionTeleportService,
            SafeLocationFinder safeLocationFinder
    ) {
        this.configSupplier = configSupplier;
        this.crossDimensionTeleportService = crossDimensionTeleportService;
        this.safeLocationFinder = safeLocationFinder;
    }

    /**
     * Returns false only when the player already has a search. Otherwise it returns true, even
     * when the failure is reported at once through the callback and no session is stored. Config
     * values are copied into the session here, so later config changes do not affect a search
     * already running.
     */
    public boolean startSearch(ServerPlayer player, SearchCallback callback) {
        UUID playerId = player.getUUID();
        if (activeSearches.containsKey(playerId)) {
            return false;
        }

        StellarRtpConfig config = configSupplier.get();
        Optional<ServerLevel> targetLevelOptional = resolveTargetLevel(player, config);
        if (targetLevelOptional.isEmpty()) {
            callback.onFailure(player.createCommandSourceStack().getServer(), playerId, TeleportFailureReason.DIMENSION_UNAVAILABLE);
            return true;
        }

        ServerLevel targetLevel = targetLevelOptional.get();
        BlockPos center = resolveCenter(player, targetLevel, config);
        // A negative tprMaxAttempts clamps to 0 and fails immediately with NO_SAFE_LOCATION.
        int maxAttempts = Math.max(0, config.tprMaxAttempts);
        if (maxAttempts == 0) {
            callback.onFailure(player.createCommandSourceStack().getServer(), playerId, TeleportFailureReason.NO_SAFE_LOCATION);
            return true;
        }

        // Radii are clamped so the minimum is at least 0 and the maximum at least 1, and at least
        // one attempt runs per tick. Yaw and pitch are captured now, so the destination keeps the
        // facing the player had when the search began.
        SearchSession session = new SearchSession(
                playerId,
                targetLevel.dimension(),
                center.getX(),
                center.getZ(),
                Math.max(0, config.tprMinRadius),
                Math.max(1, config.tprRadius),
                maxAttempts,
                Math.max(1, config.tprAttemptsPerTick),
                TeleportSafetyMode.resolveFor(
                        TeleportUseCase.TPR,
                        TeleportSafetyMode.CONFIG_DEFAULT,
                        config
                ),
                config.allowLeavesAsGround,
                player.getYRot(),
                player.getXRot(),
                callback
        );
        activeSearches.put(playerId, session);
        return true;
    }

    public void tick(MinecraftServer server) {
        // Iterates over a copy because callbacks and processSession remove entries during the
        // pass. The identity check skips any session that was removed, or replaced by a new search
        // for the same player, earlier in this pass.
        for (SearchSession session : new ArrayList<>(activeSearches.values())) {
            if (activeSearches.get(session.playerId) != session) {
                continue;
            }
            processSession(server, session);
        }
    }

    public boolean isSearching(UUID playerId) {
        return activeSearches.containsKey(playerId);
    }

    public void cancelForPlayer(UUID playerId) {
        activeSearches.remove(playerId);
    }

    public void clearAll() {
        activeSearches.clear();
    }

    private void processSession(MinecraftServer server, SearchSession session) {
        ServerPlayer player = server.getPlayerList().getPlayer(session.playerId);
        // An offline, dead or removed player ends the search with PLAYER_OFFLINE.
        if (player == null || !player.isAlive() || player.isRemoved()) {
            activeSearches.remove(session.playerId, session);
            session.callback.onFailure(server, session.playerId, TeleportFailureReason.PLAYER_OFFLINE);
            return;
        }

        ServerLevel level = server.getLevel(session.dimension);
        if (level == null) {
            fail(server, session, TeleportFailureReason.DIMENSION_UNAVAILABLE);
            return;
        }

        // Caps the tries at the remaining budget. With 4 per tick and a maximum of 10, the ticks
        // run 4, 4 and then 2 tries, and the third tick ends in failure if nothing was found.
        int attemptsThisTick = Math.min(session.attemptsPerTick, session.maxAttempts - session.attempts);
        for (int index = 0; index < attemptsThisTick; index++) {
            session.attempts++;
            TeleportDestination destination = tryCandidate(level, session);
            // Progress is reported after every try, including the successful one, before onFound.
            session.callback.onProgress(server, session.playerId, session.attempts, session.maxAttempts);
            if (destination != null) {
                activeSearches.remove(session.playerId, session);
                session.callback.onFound(server, session.playerId, destination);
                return;
            }
        }

        // Fails only once the whole budget is used; otherwise the session waits for the next tick.
        if (session.attempts >= session.maxAttempts) {
            fail(server, session, TeleportFailureReason.NO_SAFE_LOCATION);
        }
    }

    private TeleportDestination tryCandidate(ServerLevel level, SearchSession session) {
        double angle = level.getRandom().nextDouble() * Math.PI * 2.0;
        double minRadiusSq = (double) session.minRadius * session.minRadius;
        double maxRadiusSq = (double) session.maxRadius * session.maxRadius;
        // Taking the square root of a uniform value between min² and max² spreads points evenly by
        // area. Example: min 100, max 200, random 0.5 gives sqrt(10000 + 15000) ≈ 158, not 150.
        double radius = Math.sqrt(minRadiusSq + level.getRandom().nextDouble() * (maxRadiusSq - minRadiusSq));
        // Floor, unlike a plain cast, rounds negative values downward, so -3.2 becomes -4 instead
        // of -3.
        int candidateX = (int) Math.floor(session.centerX + Math.cos(angle) * radius);
        int candidateZ = (int) Math.floor(session.centerZ + Math.sin(angle) * radius);
        // Only X and Z matter for the border test. A rejected candidate still uses up an attempt.
        BlockPos borderCheckPos = new BlockPos(candidateX, level.getMinY(), candidateZ);
        if (!level.getWorldBorder().isWithinBounds(borderCheckPos)) {
            return null;
        }

        // Loads the chunk containing the candidate (block coordinates shifted right by 4) so the
        // heightmap reads real terrain.
        level.getChunk(candidateX >> 4, candidateZ >> 4);
        // MOTION_BLOCKING counts leaves as ground, while the NO_LEAVES variant looks through them
        // to the surface below.
        Heightmap.Types heightmap = session.allowLeavesAsGround
                ? Heightmap.Types.MOTION_BLOCKING
                : Heightmap.Types.MOTION_BLOCKING_NO_LEAVES;
        int candidateY = level.getHeight(heightmap, candidateX, candidateZ);
        if (session.safetyMode == TeleportSafetyMode.UNSAFE) {
            // X and Z get +0.5 so the player stands in the middle of the block.
            return destination(session, candidateX + 0.5, candidateY, candidateZ + 0.5);
        }

        SafetyCheckResult result = safeLocationFinder.findSafe(level, candidateX + 0.5, candidateY, candidateZ + 0.5);
        // An unsafe result, or a safe result with no position, rejects the candidate.
        if (!result.safe() || result.safeBlockPos().isEmpty()) {
            return null;
        }

        BlockPos safe = result.safeBlockPos().get();
        return destination(session, safe.getX() + 0.5, safe.getY(), safe.getZ() + 0.5);
    }

    private TeleportDestination destination(SearchSession session, double x, double y, double z) {
        return new TeleportDestination(session.dimension, x, y, z, session.yaw, session.pitch);
    }

    private void fail(MinecraftServer server, SearchSession session, TeleportFailureReason reason) {
        activeSearches.remove(session.playerId, session);
        session.callback.onFailure(server, session.playerId, reason);
    }

    private Optional<ServerLevel> resolveTargetLevel(ServerPlayer player, StellarRtpConfig config) {
        // A blank dimension means the player's current level, searched around the player.
        if (config.tprDimension.isBlank()) {
            return Optional.of(player.level());
        }

        // An identifier that cannot be parsed yields empty, which startSearch reports as
        // DIMENSION_UNAVAILABLE.
        Identifier location = Identifier.tryParse(config.tprDimension);
        if (location == null) {
            return Optional.empty();
        }

        // Wraps the parsed dimension key in a TeleportDestination and lets
        // crossDimensionTeleportService decide whether that level is available.
        return crossDimensionTeleportService.resolveTargetLevel(
                player.createCommandSourceStack().getServer(),
                new TeleportDestination(ResourceKey.create(Registries.DIMENSION, location), 0.0, 64.0, 0.0, player.getYRot(), player.getXRot())
        );
    }

    private BlockPos resolveCenter(ServerPlayer player, ServerLevel targetLevel, StellarRtpConfig config) {
        if (config.tprDimension.isBlank()) {
            return player.blockPosition();
        }
        // With a configured dimension the search centres on that level's respawn position, even if
        // the player is already in that level.
        return targetLevel.getRespawnData().pos();
    }

    /**
     * onProgress fires once per try. At most one of onFound and onFailure ends a stored session,
     * and neither is called after a cancel or clear.
     */
    public interface SearchCallback {
        void onProgress(MinecraftServer server, UUID playerId, int currentAttempt, int maxAttempts);

        void onFound(MinecraftServer server, UUID playerId, TeleportDestination destination);

        void onFailure(MinecraftServer server, UUID playerId, TeleportFailureReason reason);
    }

    /**
     * Per-player search state: fixed settings plus a mutable attempt counter.
     */
    private static final class SearchSession {
        private final UUID playerId;
        private final ResourceKey<Level> dimension;
        private final int centerX;
        private final int centerZ;
        private final int minRadius;
        private final int maxRadius;
        private final int maxAttempts;
        private final int attemptsPerTick;
        private final TeleportSafetyMode safetyMode;
        private final boolean allowLeavesAsGround;
        private final float yaw;
        private final float pitch;
        private final SearchCallback callback;
        /**
         * Counts every try, including border rejections. It never exceeds maxAttempts because of
         * the cap in processSession.
         */
        private int attempts;

        private SearchSession(
                UUID playerId,
                ResourceKey<Level> dimension,
                int centerX,
                int centerZ,
                int minRadius,
                int maxRadius,
                int maxAttempts,
                int attemptsPerTick,
                TeleportSafetyMode safetyMode,
                boolean allowLeavesAsGround,
                float yaw,
                float pitch,
                SearchCallback callback
        ) {
            this.playerId = playerId;
            this.dimension = dimension;
            this.centerX = centerX;
            this.centerZ = centerZ;
            this.minRadius = minRadius;
            this.maxRadius = maxRadius;
            this.maxAttempts = maxAttempts;
            this.attemptsPerTick = attemptsPerTick;
            this.safetyMode = safetyMode;
            this.allowLeavesAsGround = allowLeavesAsGround;
            this.yaw = yaw;
            this.pitch = pitch;
            this.callback = callback;
        }
    }
}
