/*
 * Lists the states TeleportRequest starts at CREATED and moves between through setState.
 */
package org.quatelor.stellarrtp.request;

public enum TeleportRequestState {
    CREATED,
    PENDING,
    ACCEPTED_COUNTDOWN,
    EXECUTING,
    COMPLETED,
    DENIED,
    CANCELLED,
    EXPIRED,
    FAILED
}
