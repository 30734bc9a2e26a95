/*
 * Builds one instance of each teleport service, wires them together and routes player and server
 * lifecycle events to them. Services that need settings get the method reference this::config
 * rather than a copy, so each of their reads goes through the config manager and sees what it
 * holds after a reload. Each server tick expires pending teleport requests at most once per
 * second, then advances countdowns and random-teleport searches. The quit, death and server-stop
 * handlers clear per-player or global state across the request, countdown, cooldown, danger and
 * search services.
 */
package org.quatelor.stellarrtp;

import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.quatelor.stellarrtp.back.BackManager;
import org.quatelor.stellarrtp.command.TpCompatRewriteState;
import org.quatelor.stellarrtp.config.StellarRtpConfig;
import org.quatelor.stellarrtp.config.StellarRtpConfigManager;
import org.quatelor.stellarrtp.cooldown.CooldownManager;
import org.quatelor.stellarrtp.data.SavedDataTeleportDataStorage;
import org.quatelor.stellarrtp.data.TeleportDataStorage;
import org.quatelor.stellarrtp.effect.EffectService;
import org.quatelor.stellarrtp.home.HomeManager;
import org.quatelor.stellarrtp.message.MessageService;
import org.quatelor.stellarrtp.random.RandomTeleportService;
import org.quatelor.stellarrtp.request.TeleportRequest;
import org.quatelor.stellarrtp.request.TeleportRequestManager;
import org.quatelor.stellarrtp.teleport.CrossDimensionTeleportService;
import org.quatelor.stellarrtp.teleport.TeleportExecutor;
import org.quatelor.stellarrtp.teleport.TeleportFailureReason;
import org.quatelor.stellarrtp.teleport.TeleportWorkflowService;
import org.quatelor.stellarrtp.teleport.countdown.TeleportCountdownService;
import org.quatelor.stellarrtp.teleport.safety.DangerStateChecker;
import org.quatelor.stellarrtp.teleport.safety.SafeLocationFinder;

public final class StellarRtpContext {
    private final StellarRtpConfigManager configManager;
    private final CooldownManager cooldownManager;
    private final MessageService messageService;
    private final EffectService effectService;
    private final DangerStateChecker dangerStateChecker;
    private final SafeLocationFinder safeLocationFinder;
    private final CrossDimensionTeleportService crossDimensionTeleportService;
    private final TeleportExecutor teleportExecutor;
    private final TeleportCountdownService teleportCountdownService;
    private final TeleportRequestManager teleportRequestManager;
    private final TeleportDataStorage dataStorage;
    private final HomeManager homeManager;
    private final BackManager backManager;
    private final RandomTeleportService randomTeleportService;
    private final TeleportWorkflowService teleportWorkflowService;
    /**
     * Wall-clock millis before which the request-expiry scan is skipped. It starts at 0, so the
     * first tick scans at once.
     */
    private long nextRequestExpirationCheckMillis;

    /**
     * Fields are assigned in dependency order: crossDimensionTeleportService, safeLocationFinder
     * and effectService must exist before teleportExecutor is built, because passing a field
     * before its assignment would hand the service null. The config is reloaded before any service
     * exists, so it is loaded by the time a service first calls config().
     */
    public StellarRtpContext(Path configDirectory) {
        // The settings file is stellarrtp.json inside the given directory.
        this.configManager = new StellarRtpConfigManager(configDirectory.resolve("stellarrtp.json"));
        this.configManager.reload();
        this.cooldownManager = new CooldownManager();
        this.messageService = new MessageService();
        this.effectService = new EffectService(this::config);
        this.dangerStateChecker = new DangerStateChecker();
        this.safeLocationFinder = new SafeLocationFinder(this::config);
        this.crossDimensionTeleportService = new CrossDimensionTeleportService();
        this.teleportExecutor = new TeleportExecutor(this.crossDimensionTeleportService, this.safeLocationFinder, this.effectService);
        this.teleportCountdownService = new TeleportCountdownService(this.dangerStateChecker, this.messageService);
        this.teleportRequestManager = new TeleportRequestManager();
        this.dataStorage = new SavedDataTeleportDataStorage();
        this.homeManager = new HomeManager(this.dataStorage);
        this.backManager = new BackManager(this.dataStorage);
        this.randomTeleportService = new RandomTeleportService(this::config, this.crossDimensionTeleportService, this.safeLocationFinder);
        this.teleportWorkflowService = new TeleportWorkflowService(
                this.teleportCountdownService,
                this.teleportExecutor,
                this.backManager,
                this::config
        );
    }

    /**
     * Drops the departing player's pending requests, fails any running countdown with
     * PLAYER_OFFLINE, and clears their cooldowns, danger tracking, active random search and tp
     * rewrite flag.
     */
    public void onPlayerQuit(ServerPlayer player) {
        this.teleportRequestManager.cleanupForPlayer(player.getUUID());
        this.teleportCountdownService.cancelForPlayer(player.getUUID(), TeleportFailureReason.PLAYER_OFFLINE);
        this.cooldownManager.clear(player.getUUID());
        this.dangerStateChecker.clear(player.getUUID());
        this.randomTeleportService.cancelForPlayer(player.getUUID());
        TpCompatRewriteState.clear(player.getUUID());
    }

    /**
     * Unlike quit, death leaves cooldowns, danger state and the rewrite flag in place. It only
     * stops the countdown, requests and random search, and it first stores a back point when
     * backRecordDeath is set.
     */
    public void onPlayerDeath(ServerPlayer player) {
        if (config().backRecordDeath) {
            // The back point is taken before anything is cancelled, from the player's current
            // position. The server is reached through the player's command source stack.
            backManager.recordDeath(player.createCommandSourceStack().getServer(), player);
        }

        this.teleportCountdownService.cancelForPlayer(player.getUUID(), TeleportFailureReason.PLAYER_OFFLINE);
        this.teleportRequestManager.cleanupForPlayer(player.getUUID());
        this.randomTeleportService.cancelForPlayer(player.getUUID());
    }

    /**
     * Empties every service's runtime state with one call each. Stored data and the config are not
     * touched here.
     */
    public void onServerStopping(MinecraftServer server) {
        this.teleportCountdownService.clearAll(TeleportFailureReason.PLAYER_OFFLINE);
        this.teleportRequestManager.clearAll();
        this.cooldownManager.clearAll();
        this.dangerStateChecker.clearAll();
        this.randomTeleportService.clearAll();
        TpCompatRewriteState.clearAll();
        // Resetting to 0 makes the first tick of a later server run scan requests at once.
        this.nextRequestExpirationCheckMillis = 0L;
    }

    public void onServerTick(MinecraftServer server) {
        long now = System.currentTimeMillis();

        // Expired requests are checked at most once per second.
        if (now >= this.nextRequestExpirationCheckMillis) {
            // The next check is scheduled before the scan runs. For example, a check at now=5000
            // makes ticks skip the scan until now reaches 6000.
            this.nextRequestExpirationCheckMillis = now + 1_000L;
            // Each side of an expired request that is still online gets a REQUEST_EXPIRED failure.
            // A player who has left is looked up as null and gets nothing.
            for (TeleportRequest expired : this.teleportRequestManager.expire(now)) {
                ServerPlayer requester = server.getPlayerList().getPlayer(expired.requesterId());
                ServerPlayer target = server.getPlayerList().getPlayer(expired.targetId());

                if (requester != null) {
                    this.messageService.sendTeleportFailure(requester, TeleportFailureReason.REQUEST_EXPIRED);
                }

                if (target != null) {
                    this.messageService.sendTeleportFailure(target, TeleportFailureReason.REQUEST_EXPIRED);
                }
            }
        }

        // Gets the same timestamp as the expiry check in this tick. Countdowns are ticked before
        // the searches, because a countdown a search starts now is later than that timestamp and
        // would otherwise be announced a second longer than it is.
        this.teleportCountdownService.tick(server, now);
        // The random-search tick takes no timestamp of its own, unlike the countdown tick above.
        this.randomTeleportService.tick(server);
    }

    /**
     * The safe location finder is told to refresh after the file is re-read so that it picks up
     * the new values. Services holding this::config read the new values on their next call.
     */
    public void reloadConfig() {
        this.configManager.reload();
        this.safeLocationFinder.refreshConfiguration();
    }

    /**
     * A player is busy while either a countdown session is active or a random search is running
     * for them; one of the two is enough.
     */
    public boolean isTeleportBusy(UUID playerId) {
        return this.teleportCountdownService.hasActiveSession(playerId) || this.randomTeleportService.isSearching(playerId);
    }

    public CooldownManager cooldownManager() {
        return this.cooldownManager;
    }

    public StellarRtpConfigManager configManager() {
        return this.configManager;
    }

    /**
     * Reads through the manager on every call; the this::config references handed to services rely
     * on this.
     */
    public StellarRtpConfig config() {
        return this.configManager.config();
    }

    public MessageService messageService() {
        return this.messageService;
    }

    public TeleportCountdownService teleportCountdownService() {
        return this.teleportCountdownService;
    }

    public TeleportRequestManager teleportRequestManager() {
        return this.teleportRequestManager;
    }

    public HomeManager homeManager() {
        return this.homeManager;
    }

    public BackManager backManager() {
        return this.backManager;
    }

    public RandomTeleportService randomTeleportService() {
        return this.randomTeleportService;
    }

    public TeleportExecutor teleportExecutor() {
        return this.teleportExecutor;
    }

    public DangerStateChecker dangerStateChecker() {
        return this.dangerStateChecker;
    }

    public SafeLocationFinder safeLocationFinder() {
        return this.safeLocationFinder;
    }

    public TeleportDataStorage dataStorage() {
        return this.dataStorage;
    }

    public TeleportWorkflowService teleportWorkflowService() {
        return this.teleportWorkflowService;
    }
}
