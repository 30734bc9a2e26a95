/*
 * Defines the four named states a teleport session can hold.
 */
package org.quatelor.stellarrtp.teleport.countdown;

public enum TeleportSessionState {
    WAITING,
    EXECUTING,
    COMPLETED,
    CANCELLED
}
