/*
 * Enumerates why a safety check can fail, as passed to SafetyCheckResult.unsafe.
 */
package org.quatelor.stellarrtp.teleport.safety;

public enum SafetyFailureReason {
    DIMENSION_UNAVAILABLE,
    CHUNK_UNLOADED,
    OUT_OF_BOUNDS,
    NO_GROUND,
    BLOCKED,
    DANGEROUS,
    VOID
}
