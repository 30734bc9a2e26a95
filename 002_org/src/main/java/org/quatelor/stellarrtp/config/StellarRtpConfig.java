/*
 * Holds the teleport settings as public mutable fields with in-range defaults. sanitize() forces
 * each numeric field into a fixed range and replaces null references with defaults. Values
 * assigned from outside stay unchecked until sanitize() is called.
 */
package org.quatelor.stellarrtp.config;

import org.quatelor.stellarrtp.back.BackUseMode;

public final class StellarRtpConfig {
    public int tpaRequestCooldownSeconds = 5;
    public int homeCooldownSeconds = 60;
    public int backCooldownSeconds = 120;
    public int tprCooldownSeconds = 300;

    public boolean tprUnsafe = false;
    public int tprRadius = 4096;
    public int tprMinRadius = 256;
    public String tprDimension = "";
    public int tprMaxAttempts = 16;
    public int tprAttemptsPerTick = 1;
    public int tprAttemptCooldownSeconds = 10;

    public boolean nonOpTpCommandEnabled = true;
    public int tpCommandCooldownSeconds = 0;
    public boolean tpCommandUsesCountdown = false;
    public boolean tpCommandUsesSafeLocation = true;
    public boolean tpaUsesSafeLocation = true;
    public boolean tpCommandAllowsRelativeCoordinates = true;
    public boolean tpCommandAllowTargetSelfSyntax = true;
    public boolean tpCommandUnsafeFlagEnabled = true;
    public boolean tpCommandMapCompatDefaultUnsafe = true;
    public boolean tpCommandDebugLogging = false;

    public boolean teleportCountdownEnabled = true;
    public int teleportCountdownSeconds = 3;
    public double teleportMovementThreshold = 0.25D;

    public boolean adminsBypassCooldowns = true;
    public int adminPermissionLevel = 2;

    public boolean particlesEnabled = true;
    public boolean soundsEnabled = true;
    public boolean cancelOnMove = true;
    public boolean cancelOnDanger = true;

    public boolean backRecordDeath = true;
    public boolean backRecordBeforeTeleport = true;
    public BackUseMode backMode = BackUseMode.SWAP;

    public String[] unsafeBlocks = new String[0];
    public boolean allowWaterLanding = false;
    public boolean allowLeavesAsGround = false;

    /**
     * Call this after filling the fields from outside and before reading them. tprRadius is
     * clamped before tprMinRadius so the minimum is bounded by the final radius: radius 0 with
     * minimum 256 becomes radius 1 with minimum 1.
     */
    public void sanitize() {
        tpaRequestCooldownSeconds = clampMin(tpaRequestCooldownSeconds, 0);
        homeCooldownSeconds = clampMin(homeCooldownSeconds, 0);
        backCooldownSeconds = clampMin(backCooldownSeconds, 0);
        tprCooldownSeconds = clampMin(tprCooldownSeconds, 0);

        // The upper bound of 30,000,000 keeps the radius at a positive value no larger than that.
        tprRadius = clamp(tprRadius, 1, 30_000_000);
        tprMinRadius = clamp(tprMinRadius, 0, tprRadius);
        // A maximum of 0 attempts is allowed, while at least one attempt per tick is forced below.
        tprMaxAttempts = clamp(tprMaxAttempts, 0, 128);
        tprAttemptsPerTick = clamp(tprAttemptsPerTick, 1, 4);
        tprAttemptCooldownSeconds = clamp(tprAttemptCooldownSeconds, 0, 300);

        tpCommandCooldownSeconds = clampMin(tpCommandCooldownSeconds, 0);
        teleportCountdownSeconds = clamp(teleportCountdownSeconds, 0, 60);
        // This uses the double overload, so NaN or an infinite threshold becomes 0.0 rather than a
        // bound.
        teleportMovementThreshold = clamp(teleportMovementThreshold, 0.0D, 5.0D);
        adminPermissionLevel = clamp(adminPermissionLevel, 0, 4);

        // Null can only come from an outside assignment, such as an explicit null in loaded data,
        // because the field initializers never produce one.
        if (backMode == null) {
            backMode = BackUseMode.SWAP;
        }

        if (tprDimension == null) {
            tprDimension = "";
        }

        if (unsafeBlocks == null) {
            unsafeBlocks = new String[0];
        }
    }

    /**
     * Values are left unbounded above: for example, -5 becomes 0 and 10,000 stays 10,000.
     */
    private static int clampMin(int value, int minValue) {
        return Math.max(value, minValue);
    }

    /**
     * clamp(200, 0, 128) gives 128 and clamp(-3, 0, 128) gives 0. If minValue exceeds maxValue,
     * minValue wins.
     */
    private static int clamp(int value, int minValue, int maxValue) {
        return Math.max(minValue, Math.min(maxValue, value));
    }

    private static double clamp(double value, double minValue, double maxValue) {
        // Math.min and Math.max return NaN when given NaN, so non-finite values are sent to the
        // lower bound, including positive infinity.
        if (!Double.isFinite(value)) {
            return minValue;
        }
        return Math.max(minValue, Math.min(maxValue, value));
    }
}
