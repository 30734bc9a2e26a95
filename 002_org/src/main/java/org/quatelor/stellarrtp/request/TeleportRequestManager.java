/*
 * Tracks player-to-player teleport requests in memory. Each requester has at most one outgoing
 * request, and each target holds up to MAX_INCOMING_REQUESTS incoming ones keyed by requester;
 * both maps refer to the same request object, and remove keeps them in step. Most public methods
 * first expire stale PENDING requests using the clock value the caller passes in. A request goes
 * from PENDING to ACCEPTED_COUNTDOWN and then EXECUTING to COMPLETED, may drop back from countdown
 * to PENDING, and can also end as DENIED, CANCELLED, EXPIRED or FAILED. Every public method is
 * synchronized on the manager.
 */
package org.quatelor.stellarrtp.request;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Predicate;

public final class TeleportRequestManager {
    /**
     * Only PENDING requests time out; a request in countdown or executing stays stored past its
     * expiry time.
     */
    public static final long REQUEST_TIMEOUT_MILLIS = 60_000L;
    public static final int MAX_INCOMING_REQUESTS = 5;

    private final Map<UUID, TeleportRequest> outgoingByRequester = new HashMap<>();
    /**
     * Inner maps are keyed by requester id, so one requester has at most one entry per target.
     */
    private final Map<UUID, LinkedHashMap<UUID, TeleportRequest>> incomingByTarget = new HashMap<>();

    /**
     * Returns empty for a request to oneself, when the requester already has an outgoing request,
     * or when the target already holds five. Expiry runs first, so stale requests free their slots
     * before the checks.
     */
    public synchronized Optional<TeleportRequest> create(UUID requesterId, UUID targetId, TeleportRequestType type, long nowMillis) {
        expireInternal(nowMillis);
        if (requesterId.equals(targetId) || outgoingByRequester.containsKey(requesterId)) {
            return Optional.empty();
        }

        LinkedHashMap<UUID, TeleportRequest> incoming = incomingByTarget.computeIfAbsent(targetId, ignored -> new LinkedHashMap<>());
        if (incoming.size() >= MAX_INCOMING_REQUESTS) {
            return Optional.empty();
        }

        TeleportRequest request = new TeleportRequest(
                UUID.randomUUID(),
                requesterId,
                targetId,
                type,
                nowMillis,
                nowMillis + REQUEST_TIMEOUT_MILLIS
        );
        request.setState(TeleportRequestState.PENDING);
        outgoingByRequester.put(requesterId, request);
        incoming.put(requesterId, request);
        return Optional.of(request);
    }

    /**
     * Picks the most recently created request that is pending, counting down or executing.
     */
    public synchronized Optional<TeleportRequest> getIncoming(UUID targetId, long nowMillis) {
        expireInternal(nowMillis);
        return newestIncoming(targetId, this::isActive);
    }

    public synchronized Optional<TeleportRequest> getIncomingFrom(UUID targetId, UUID requesterId, long nowMillis) {
        expireInternal(nowMillis);
        return getIncomingFromInternal(targetId, requesterId);
    }

    public synchronized Optional<TeleportRequest> getOutgoing(UUID requesterId, long nowMillis) {
        expireInternal(nowMillis);
        // Returns the outgoing request in whatever state it is stored, including countdown or
        // executing.
        return Optional.ofNullable(outgoingByRequester.get(requesterId));
    }

    /**
     * Only pending or counting-down requests can be cancelled, so an executing request returns
     * false here.
     */
    public synchronized boolean cancelOutgoing(UUID requesterId, long nowMillis) {
        expireInternal(nowMillis);
        TeleportRequest request = outgoingByRequester.get(requesterId);
        if (request == null || !isCancelable(request)) {
            return false;
        }
        remove(request);
        request.setState(TeleportRequestState.CANCELLED);
        return true;
    }

    public synchronized Optional<TeleportRequest> denyIncoming(UUID targetId, long nowMillis) {
        expireInternal(nowMillis);
        Optional<TeleportRequest> request = newestIncoming(targetId, this::isCancelable);
        request.ifPresent(this::markDeniedAndRemove);
        return request;
    }

    public synchronized Optional<TeleportRequest> denyIncomingFrom(UUID targetId, UUID requesterId, long nowMillis) {
        expireInternal(nowMillis);
        Optional<TeleportRequest> request = getIncomingFromInternal(targetId, requesterId).filter(this::isCancelable);
        request.ifPresent(this::markDeniedAndRemove);
        return request;
    }

    /**
     * Accepts the newest PENDING request. The request stays stored so that markExecuting,
     * returnToPending or markCompleted can act on it, and it no longer expires.
     */
    public synchronized Optional<TeleportRequest> acceptIncoming(UUID targetId, long nowMillis) {
        expireInternal(nowMillis);
        Optional<TeleportRequest> request = newestIncoming(targetId, this::isPending);
        request.ifPresent(value -> value.setState(TeleportRequestState.ACCEPTED_COUNTDOWN));
        return request;
    }

    public synchronized Optional<TeleportRequest> acceptIncomingFrom(UUID targetId, UUID requesterId, long nowMillis) {
        expireInternal(nowMillis);
        Optional<TeleportRequest> request = getIncomingFromInternal(targetId, requesterId).filter(this::isPending);
        request.ifPresent(value -> value.setState(TeleportRequestState.ACCEPTED_COUNTDOWN));
        return request;
    }

    public synchronized boolean hasAcceptedIncoming(UUID targetId, UUID requesterId, long nowMillis) {
        expireInternal(nowMillis);
        return getIncomingFromInternal(targetId, requesterId)
                .map(request -> request.state() == TeleportRequestState.ACCEPTED_COUNTDOWN)
                .orElse(false);
    }

    public synchronized boolean hasAcceptedIncoming(UUID targetId, long nowMillis) {
        expireInternal(nowMillis);
        return newestIncoming(targetId, request -> request.state() == TeleportRequestState.ACCEPTED_COUNTDOWN).isPresent();
    }

    /**
     * No-op unless the request is counting down. Neither this nor returnToPending runs expiry.
     */
    public synchronized void markExecuting(TeleportRequest request) {
        if (request.state() == TeleportRequestState.ACCEPTED_COUNTDOWN) {
            request.setState(TeleportRequestState.EXECUTING);
        }
    }

    public synchronized void returnToPending(TeleportRequest request) {
        if (request.state() == TeleportRequestState.ACCEPTED_COUNTDOWN) {
            request.setState(TeleportRequestState.PENDING);
        }
    }

    /**
     * Always removes the request. The state becomes COMPLETED only from executing or countdown, so
     * a request already denied or cancelled keeps that state.
     */
    public synchronized void markCompleted(TeleportRequest request) {
        if (request.state() == TeleportRequestState.EXECUTING || request.state() == TeleportRequestState.ACCEPTED_COUNTDOWN) {
            request.setState(TeleportRequestState.COMPLETED);
        }
        remove(request);
    }

    /**
     * Any non-terminal state, including PENDING, becomes FAILED, and the request is removed either
     * way.
     */
    public synchronized void markFailed(TeleportRequest request) {
        if (!isTerminal(request.state())) {
            request.setState(TeleportRequestState.FAILED);
        }
        remove(request);
    }

    /**
     * Cancels the player's own request and every request aimed at them. Each requester's outgoing
     * entry is dropped only if it is that same request.
     */
    public synchronized void cleanupForPlayer(UUID playerId) {
        TeleportRequest outgoing = outgoingByRequester.get(playerId);
        if (outgoing != null) {
            remove(outgoing);
            outgoing.setState(TeleportRequestState.CANCELLED);
        }

        LinkedHashMap<UUID, TeleportRequest> incoming = incomingByTarget.remove(playerId);
        if (incoming == null) {
            return;
        }
        for (TeleportRequest request : incoming.values()) {
            outgoingByRequester.remove(request.requesterId(), request);
            request.setState(TeleportRequestState.CANCELLED);
        }
    }

    /**
     * Combines the player's outgoing and incoming requests, newest first. Self-requests are
     * refused, so a request cannot appear twice.
     */
    public synchronized List<TeleportRequest> listFor(UUID playerId, long nowMillis) {
        expireInternal(nowMillis);
        List<TeleportRequest> result = new ArrayList<>();
        TeleportRequest outgoing = outgoingByRequester.get(playerId);
        if (outgoing != null) {
            result.add(outgoing);
        }
        LinkedHashMap<UUID, TeleportRequest> incoming = incomingByTarget.get(playerId);
        if (incoming != null) {
            result.addAll(incoming.values());
        }
        result.sort(Comparator.comparingLong(TeleportRequest::createdAtMillis).reversed());
        return result;
    }

    /**
     * Returns only the requests expired by this call. Requests expired inside other methods are
     * not reported here later.
     */
    public synchronized Collection<TeleportRequest> expire(long nowMillis) {
        return expireInternal(nowMillis);
    }

    public synchronized void clearAll() {
        // Every stored request also sits in the outgoing map, so this also marks the incoming
        // entries cancelled.
        outgoingByRequester.values().forEach(request -> request.setState(TeleportRequestState.CANCELLED));
        outgoingByRequester.clear();
        incomingByTarget.clear();
    }

    private Collection<TeleportRequest> expireInternal(long nowMillis) {
        List<TeleportRequest> expired = new ArrayList<>();
        // Scanning the outgoing map covers every request. The iterator's own remove avoids a
        // ConcurrentModificationException.
        Iterator<Map.Entry<UUID, TeleportRequest>> iterator = outgoingByRequester.entrySet().iterator();
        while (iterator.hasNext()) {
            TeleportRequest request = iterator.next().getValue();
            if (isPending(request) && request.isExpired(nowMillis)) {
                iterator.remove();
                removeIncoming(request);
                request.setState(TeleportRequestState.EXPIRED);
                expired.add(request);
            }
        }
        return expired;
    }

    /**
     * Chooses by createdAtMillis among requests that pass the filter; the map's order is not used.
     */
    private Optional<TeleportRequest> newestIncoming(UUID targetId, Predicate<TeleportRequest> filter) {
        LinkedHashMap<UUID, TeleportRequest> incoming = incomingByTarget.get(targetId);
        if (incoming == null) {
            return Optional.empty();
        }
        return incoming.values().stream()
                .filter(filter)
                .max(Comparator.comparingLong(TeleportRequest::createdAtMillis));
    }

    private Optional<TeleportRequest> getIncomingFromInternal(UUID targetId, UUID requesterId) {
        LinkedHashMap<UUID, TeleportRequest> incoming = incomingByTarget.get(targetId);
        return incoming == null ? Optional.empty() : Optional.ofNullable(incoming.get(requesterId));
    }

    private boolean isPending(TeleportRequest request) {
        return request.state() == TeleportRequestState.PENDING;
    }

    /**
     * Pending or counting down. isActive below also admits EXECUTING.
     */
    private boolean isCancelable(TeleportRequest request) {
        return request.state() == TeleportRequestState.PENDING || request.state() == TeleportRequestState.ACCEPTED_COUNTDOWN;
    }

    private boolean isActive(TeleportRequest request) {
        return isCancelable(request) || request.state() == TeleportRequestState.EXECUTING;
    }

    private boolean isTerminal(TeleportRequestState state) {
        return state == TeleportRequestState.COMPLETED
                || state == TeleportRequestState.DENIED
                || state == TeleportRequestState.CANCELLED
                || state == TeleportRequestState.EXPIRED
                || state == TeleportRequestState.FAILED;
    }

    private void markDeniedAndRemove(TeleportRequest request) {
        remove(request);
        request.setState(TeleportRequestState.DENIED);
    }

    private void remove(TeleportRequest request) {
        outgoingByRequester.remove(request.requesterId(), request);
        removeIncoming(request);
    }

    private void removeIncoming(TeleportRequest request) {
        LinkedHashMap<UUID, TeleportRequest> incoming = incomingByTarget.get(request.targetId());
        if (incoming == null) {
            return;
        }
        // The two-argument removes act only while the key still maps to this exact request or map.
        // An emptied per-target map is dropped so none are left behind.
        incoming.remove(request.requesterId(), request);
        if (incoming.isEmpty()) {
            incomingByTarget.remove(request.targetId(), incoming);
        }
    }
}
