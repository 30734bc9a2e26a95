/*
 * Tracks, per player and cooldown kind, the time in milliseconds at which a cooldown ends, with
 * callers passing the current time to every method. checkAndConsume tests and then sets the end
 * time, so an action gets through once per cooldown window and is refused until that window has
 * passed.
 */
package org.quatelor.stellarrtp.cooldown;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class CooldownManager {
    private final Map<UUID, Map<CooldownKey, Long>> cooldownEndByPlayer = new HashMap<>();

    public long getRemainingMillis(UUID playerId, CooldownKey key, long nowMillis) {
        Map<CooldownKey, Long> byKey = this.cooldownEndByPlayer.get(playerId);
        if (byKey == null) {
            return 0L;
        }
        // A missing key counts as an end of 0, and Math.max clamps past end times, so absent and
        // expired cooldowns both give 0; for example, an end of 5000 at now 3000 gives 2000.
        long end = byKey.getOrDefault(key, 0L);
        return Math.max(0L, end - nowMillis);
    }

    public boolean isOnCooldown(UUID playerId, CooldownKey key, long nowMillis) {
        return this.getRemainingMillis(playerId, key, nowMillis) > 0L;
    }

    public void putOnCooldown(UUID playerId, CooldownKey key, long nowMillis) {
        this.putOnCooldown(playerId, key, nowMillis, key.defaultDurationMillis());
    }

    public void putOnCooldown(UUID playerId, CooldownKey key, long nowMillis, long durationMillis) {
        // Zero or negative durations store nothing, so TP_COMMAND never goes on cooldown.
        if (durationMillis <= 0L) {
            return;
        }
        this.cooldownEndByPlayer
            .computeIfAbsent(playerId, ignored -> new HashMap<>())
            .put(key, nowMillis + durationMillis);
    }

    public boolean checkAndConsume(UUID playerId, CooldownKey key, long nowMillis) {
        return this.checkAndConsume(playerId, key, nowMillis, key.defaultDurationMillis());
    }

    public boolean checkAndConsume(UUID playerId, CooldownKey key, long nowMillis, long durationMillis) {
        // A refused call leaves the existing end time unchanged.
        if (this.isOnCooldown(playerId, key, nowMillis)) {
            return false;
        }
        this.putOnCooldown(playerId, key, nowMillis, durationMillis);
        return true;
    }

    public void clear(UUID playerId) {
        this.cooldownEndByPlayer.remove(playerId);
    }

    public void clearAll() {
        this.cooldownEndByPlayer.clear();
    }
}
