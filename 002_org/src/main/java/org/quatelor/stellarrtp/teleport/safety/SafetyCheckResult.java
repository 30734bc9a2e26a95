package org.quatelor.stellarrtp.teleport.safety;

import java.util.Optional;

import net.minecraft.class_2338;

/**
 * Holds either a safe position or a failure reason, never both.
 */
public final class SafetyCheckResult {
    private final boolean safe;
    private final class_2338 safeBlockPos;
    private final SafetyFailureReason failureReason;

    private SafetyCheckResult(boolean safe, class_2338 safeBlockPos, SafetyFailureReason failureReason) {
        this.safe = safe;
        this.safeBlockPos = safeBlockPos;
        this.failureReason = failureReason;
    }

    /**
     * The position is stored as given; safeBlockPos() is empty only for unsafe results.
     */
    public static SafetyCheckResult safe(class_2338 blockPos) {
        return new SafetyCheckResult(true, blockPos, null);
    }

    public static SafetyCheckResult unsafe(SafetyFailureReason reason) {
        return new SafetyCheckResult(false, null, reason);
    }

    public boolean safe() {
        return safe;
    }

    public Optional<class_2338> safeBlockPos() {
        return Optional.ofNullable(safeBlockPos);
    }

    /**
     * Empty for safe results and present for every result built by unsafe(), unless it was passed
     * a null reason.
     */
    public Optional<SafetyFailureReason> failureReason() {
        return Optional.ofNullable(failureReason);
    }
}
