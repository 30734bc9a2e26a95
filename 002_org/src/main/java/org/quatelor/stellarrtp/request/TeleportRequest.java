/*
 * Holds one teleport request: request, requester and target UUIDs, a fixed type, and creation and
 * expiry times in epoch-style milliseconds. Every field except the state is final and set once by
 * the constructor. The state starts at CREATED, and callers change it only through setState. The
 * expiry check compares a caller-supplied clock value against the stored deadline, so the object
 * never reads the clock itself.
 */
package org.quatelor.stellarrtp.request;

import java.util.UUID;

public final class TeleportRequest {
    private final UUID requestId;
    private final UUID requesterId;
    private final UUID targetId;
    private final TeleportRequestType type;
    private final long createdAtMillis;
    private final long expiresAtMillis;
    /**
     * The only mutable field; setState accepts any value, including null or a backward move,
     * without checking transitions.
     */
    private TeleportRequestState state;

    public TeleportRequest(
            UUID requestId,
            UUID requesterId,
            UUID targetId,
            TeleportRequestType type,
            long createdAtMillis,
            long expiresAtMillis
    ) {
        this.requestId = requestId;
        this.requesterId = requesterId;
        this.targetId = targetId;
        this.type = type;
        this.createdAtMillis = createdAtMillis;
        this.expiresAtMillis = expiresAtMillis;
        this.state = TeleportRequestState.CREATED;
    }

    public UUID requestId() {
        return requestId;
    }

    public UUID requesterId() {
        return requesterId;
    }

    public UUID targetId() {
        return targetId;
    }

    public TeleportRequestType type() {
        return type;
    }

    public long createdAtMillis() {
        return createdAtMillis;
    }

    public long expiresAtMillis() {
        return expiresAtMillis;
    }

    public TeleportRequestState state() {
        return state;
    }

    public void setState(TeleportRequestState state) {
        this.state = state;
    }

    /**
     * The deadline is inclusive: with expiresAtMillis 5000, a now of 4999 returns false and 5000
     * returns true.
     */
    public boolean isExpired(long nowMillis) {
        return nowMillis >= expiresAtMillis;
    }
}
