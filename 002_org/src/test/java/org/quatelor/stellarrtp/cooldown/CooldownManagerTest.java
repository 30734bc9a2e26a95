/*
 * Exercises CooldownManager with explicit millisecond clocks: setting, querying and consuming
 * cooldowns per player and key, and clearing them for one player or for everyone.
 */
package org.quatelor.stellarrtp.cooldown;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import org.junit.jupiter.api.Test;

class CooldownManagerTest {
    private final CooldownManager manager = new CooldownManager();
    private final UUID player = UUID.randomUUID();

    @Test
    void cooldownCountsDownPerKeyAndZeroStartsNone() {
        // HOME runs from 1000 for 5000 ms, so at 3000 it has 3000 ms left and at 6000 it has
        // ended; TP_COMMAND, set without a length, is already free at the very millisecond it was
        // set.
        this.manager.putOnCooldown(this.player, CooldownKey.HOME, 1_000L, 5_000L);
        this.manager.putOnCooldown(this.player, CooldownKey.TP_COMMAND, 1_000L);

        assertEquals(3_000L, this.manager.getRemainingMillis(this.player, CooldownKey.HOME, 3_000L));
        assertFalse(this.manager.isOnCooldown(this.player, CooldownKey.HOME, 6_000L));
        // BACK, never set here, is free.
        assertFalse(this.manager.isOnCooldown(this.player, CooldownKey.BACK, 2_000L));
        assertFalse(this.manager.isOnCooldown(this.player, CooldownKey.TP_COMMAND, 1_000L));
    }

    @Test
    void checkAndConsumeStartsTheCooldownOnlyWhenFree() {
        // The TPA_REQUEST cooldown taken at 0 still blocks at 4999 and is free at 5000, where
        // consuming it starts it again.
        assertTrue(this.manager.checkAndConsume(this.player, CooldownKey.TPA_REQUEST, 0L));
        assertFalse(this.manager.checkAndConsume(this.player, CooldownKey.TPA_REQUEST, 4_999L));
        assertTrue(this.manager.checkAndConsume(this.player, CooldownKey.TPA_REQUEST, 5_000L));
    }

    @Test
    void clearDropsOnePlayerAndClearAllEveryone() {
        UUID other = UUID.randomUUID();
        this.manager.putOnCooldown(this.player, CooldownKey.TPR, 0L);
        this.manager.putOnCooldown(other, CooldownKey.TPR, 0L);

        // Both TPR cooldowns started at 0; clearing one player leaves the other's still running at
        // 1.
        this.manager.clear(this.player);
        assertFalse(this.manager.isOnCooldown(this.player, CooldownKey.TPR, 1L));
        assertTrue(this.manager.isOnCooldown(other, CooldownKey.TPR, 1L));

        this.manager.clearAll();
        assertFalse(this.manager.isOnCooldown(other, CooldownKey.TPR, 1L));
    }
}
