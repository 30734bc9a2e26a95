/*
 * Holds the outcome of a safety check, either a safe block position or a failure reason, built
 * only through the two static factories because the constructor is private.
 */
package org.quatelor.stellarrtp.teleport.safety;

import java.util.Optional;

import net.minecraft.core.BlockPos;

public final class SafetyCheckResult {
    private final boolean safe;
    private final BlockPos safeBlockPos;
    private final SafetyFailureReason failureReason;

    private SafetyCheckResult(boolean safe, BlockPos safeBlockPos, SafetyFailureReason failureReason) {
        this.safe = safe;
        this.safeBlockPos = safeBlockPos;
        this.failureReason = failureReason;
    }

    /**
     * The failure reason is stored as null; a null blockPos is also accepted, which leaves
     * safeBlockPos() empty even though safe() returns true.
     */
    public static SafetyCheckResult safe(BlockPos blockPos) {
        return new SafetyCheckResult(true, blockPos, null);
    }

    /**
     * The position stays null here, so safeBlockPos() returns an empty Optional for every unsafe
     * result.
     */
    public static SafetyCheckResult unsafe(SafetyFailureReason reason) {
        return new SafetyCheckResult(false, null, reason);
    }

    public boolean safe() {
        return safe;
    }

    public Optional<BlockPos> safeBlockPos() {
        return Optional.ofNullable(safeBlockPos);
    }

    public Optional<SafetyFailureReason> failureReason() {
        return Optional.ofNullable(failureReason);
    }
}
