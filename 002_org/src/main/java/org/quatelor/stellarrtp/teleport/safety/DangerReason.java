/*
 * Enumerates named danger conditions, from fire and low air to sleeping, riding, death and being
 * offline.
 */
package org.quatelor.stellarrtp.teleport.safety;

public enum DangerReason {
    ON_FIRE,
    LOW_AIR,
    FALLING,
    RECENT_DAMAGE,
    RECENT_ATTACK,
    DANGEROUS_BLOCK,
    VOID_RISK,
    OUTSIDE_BORDER,
    SLEEPING,
    RIDING,
    IN_PORTAL,
    DEAD,
    OFFLINE
}
