/*
 * Drives TeleportRequestManager with explicit millisecond times: creating requests under the
 * per-player limits, accepting and denying the newest or a named request, expiry of pending
 * requests, and cleanup when a player leaves. State changes are read back from the request objects
 * the manager returned, which show the updated state.
 */
package org.quatelor.stellarrtp.request;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class TeleportRequestManagerTest {
    private final TeleportRequestManager manager = new TeleportRequestManager();
    private final UUID alice = UUID.randomUUID();
    private final UUID bob = UUID.randomUUID();
    private final UUID carol = UUID.randomUUID();

    @Test
    void oneOutgoingRequestPerRequesterAndNoneToOneself() {
        // Alice already has a request out, so her second one, to Carol, is refused; asking oneself
        // is refused too.
        assertTrue(this.manager.create(this.alice, this.bob, TeleportRequestType.TO_PLAYER, 0L).isPresent());
        assertTrue(this.manager.create(this.alice, this.carol, TeleportRequestType.HERE, 1L).isEmpty());
        assertTrue(this.manager.create(this.carol, this.carol, TeleportRequestType.HERE, 1L).isEmpty());
    }

    @Test
    void atMostFiveIncomingRequests() {
        // Distinct random requesters fill Bob's incoming limit, after which Alice's request is
        // refused even though she has none out.
        for (int index = 0; index < TeleportRequestManager.MAX_INCOMING_REQUESTS; index++) {
            assertTrue(this.manager.create(UUID.randomUUID(), this.bob, TeleportRequestType.TO_PLAYER, index).isPresent());
        }
        assertTrue(this.manager.create(this.alice, this.bob, TeleportRequestType.TO_PLAYER, 10L).isEmpty());
    }

    @Test
    void acceptTakesTheNewestPendingOrTheNamedRequester() {
        // Carol's request at time 5 is newer than Alice's at 0, so the bare acceptIncoming picks
        // hers and moves it to ACCEPTED_COUNTDOWN.
        TeleportRequest older = this.manager.create(this.alice, this.bob, TeleportRequestType.TO_PLAYER, 0L).orElseThrow();
        TeleportRequest newer = this.manager.create(this.carol, this.bob, TeleportRequestType.HERE, 5L).orElseThrow();

        assertEquals(newer, this.manager.acceptIncoming(this.bob, 6L).orElseThrow());
        assertEquals(TeleportRequestState.ACCEPTED_COUNTDOWN, newer.state());
        // An accepted request is not accepted again; the older one is next.
        assertEquals(older, this.manager.acceptIncoming(this.bob, 7L).orElseThrow());
        assertTrue(this.manager.acceptIncoming(this.bob, 8L).isEmpty());
        // Once both are accepted no pending request remains, yet Alice's accepted one is still
        // held for Bob.
        assertTrue(this.manager.hasAcceptedIncoming(this.bob, this.alice, 8L));
    }

    @Test
    void denyTakesTheNewestOrTheNamedRequesterAndFreesIt() {
        TeleportRequest older = this.manager.create(this.alice, this.bob, TeleportRequestType.TO_PLAYER, 0L).orElseThrow();
        this.manager.create(this.carol, this.bob, TeleportRequestType.TO_PLAYER, 5L).orElseThrow();

        // Denying Alice by name leaves Carol's, which the bare deny then takes; Alice's outgoing
        // slot is free again, so her new request is created.
        assertEquals(older, this.manager.denyIncomingFrom(this.bob, this.alice, 6L).orElseThrow());
        assertEquals(TeleportRequestState.DENIED, older.state());
        assertEquals(this.carol, this.manager.denyIncoming(this.bob, 7L).orElseThrow().requesterId());
        assertTrue(this.manager.create(this.alice, this.bob, TeleportRequestType.TO_PLAYER, 8L).isPresent());
    }

    @Test
    void onlyPendingRequestsExpire() {
        TeleportRequest accepted = this.manager.create(this.alice, this.bob, TeleportRequestType.TO_PLAYER, 0L).orElseThrow();
        // Both start at 0; only Carol's stays pending after Alice's is accepted at 1.
        TeleportRequest pending = this.manager.create(this.carol, this.bob, TeleportRequestType.TO_PLAYER, 0L).orElseThrow();
        this.manager.acceptIncomingFrom(this.bob, this.alice, 1L);

        // At exactly REQUEST_TIMEOUT_MILLIS after creation the pending request expires, while the
        // accepted one is untouched even at twice the timeout; the later call reports nothing, so
        // an expired request is not reported twice.
        List<TeleportRequest> expired = new ArrayList<>(this.manager.expire(TeleportRequestManager.REQUEST_TIMEOUT_MILLIS));

        assertEquals(List.of(pending), expired);
        assertEquals(TeleportRequestState.EXPIRED, pending.state());
        assertEquals(TeleportRequestState.ACCEPTED_COUNTDOWN, accepted.state());
        assertTrue(this.manager.expire(TeleportRequestManager.REQUEST_TIMEOUT_MILLIS * 2).isEmpty());
    }

    @Test
    void cleanupOnQuitCancelsBothDirectionsAndFreesTheRequesters() {
        TeleportRequest outgoing = this.manager.create(this.bob, this.carol, TeleportRequestType.TO_PLAYER, 0L).orElseThrow();
        TeleportRequest incoming = this.manager.create(this.alice, this.bob, TeleportRequestType.TO_PLAYER, 0L).orElseThrow();

        // Bob leaves with one request out to Carol and one in from Alice.
        this.manager.cleanupForPlayer(this.bob);

        assertEquals(TeleportRequestState.CANCELLED, outgoing.state());
        assertEquals(TeleportRequestState.CANCELLED, incoming.state());
        // Both requests are cancelled: Carol no longer lists Bob's, Alice has nothing left to
        // cancel, and she may send a new request at once.
        assertTrue(this.manager.listFor(this.carol, 1L).isEmpty());
        assertFalse(this.manager.cancelOutgoing(this.alice, 1L));
        assertTrue(this.manager.create(this.alice, this.carol, TeleportRequestType.TO_PLAYER, 1L).isPresent());
    }
}
