/*
 * Drives the request commands through scripted Fabric sessions and checks what each player was
 * told and where they landed. A test writes any config into its game directory before calling run,
 * then passes join, move, chat, damage and wait lines to StandInServerProcess.run and queries the
 * returned Output. Each wait runs just past the countdown, so a countdown that survived would have
 * finished. Every assertion passes output.all() as its message, so a failure prints the whole
 * transcript.
 */
package org.quatelor.stellarrtp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.quatelor.stellarrtp.StandInServerProcess.startOf;
import static org.quatelor.stellarrtp.StandInServerProcess.text;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.quatelor.stellarrtp.message.MessageKey;
import org.quatelor.stellarrtp.teleport.TeleportFailureReason;

/**
 * /tpa, /tpahere, accepting, denying, cancelling and listing, typed by players on Fabric.
 */
class TpaTest {
    /**
     * One second instead of the default three, so a 1.6 second wait outlasts the countdown.
     */
    private static final String ONE_SECOND_COUNTDOWN = "{\"teleportCountdownSeconds\": 1}";

    /**
     * JUnit gives each test a fresh empty directory, so a config written in one test does not
     * reach another.
     */
    @TempDir
    Path gameDir;

    private StandInServerProcess.Output run(String... lines) throws Exception {
        return StandInServerProcess.run("fabric", this.gameDir, lines);
    }

    @Test
    void tpaSendsARequestWithAcceptAndDenyButtons() throws Exception {
        StandInServerProcess.Output output = this.run("join Alice", "join Bob", "Alice: tpa Bob", "Alice: tpa Bob");

        assertTrue(output.told("Alice", text(MessageKey.TPA_REQUEST_SENT, "Bob")), output.all());
        // Bob's request line ends with two links, running /tpyes and /tpno with Alice's name.
        assertTrue(output.told("Bob", text(MessageKey.TPA_REQUEST_RECEIVED_TO_PLAYER, "Alice")
                + " [接受](/tpyes Alice) [拒绝](/tpno Alice)"), output.all());
        // No config is written, so the repeated request meets the default request cooldown;
        // startOf matches only the start of that message.
        assertTrue(output.told("Alice", startOf(TeleportFailureReason.COOLDOWN)), output.all());
    }

    @Test
    void tpaRefusesAnOfflinePlayerOneselfAndASecondRequest() throws Exception {
        // With the request cooldown off, each of the four requests reaches its own check instead
        // of being stopped by the cooldown.
        StandInServerProcess.writeConfig(this.gameDir, "{\"tpaRequestCooldownSeconds\": 0}");
        StandInServerProcess.Output output = this.run("join Alice", "join Bob", "join Carol",
                "Alice: tpa Zed", "Alice: tpa Alice", "Alice: tpa Bob", "Alice: tpa Carol");

        assertTrue(output.told("Alice", text(MessageKey.TPA_PLAYER_NOT_ONLINE, "Zed")), output.all());
        // Two conflicts: asking oneself, and asking Carol while the request to Bob is still open,
        // since a requester keeps only one outgoing request.
        assertEquals(2, output.count("Alice", text(TeleportFailureReason.REQUEST_CONFLICT)), output.all());
        assertEquals(1, output.count("Alice", text(MessageKey.TPA_REQUEST_SENT, "Bob")), output.all());
        assertFalse(output.told("Carol", text(MessageKey.TPA_REQUEST_RECEIVED_TO_PLAYER, "Alice")), output.all());
    }

    @Test
    void tpahereBringsTheTargetToTheRequester() throws Exception {
        StandInServerProcess.writeConfig(this.gameDir, ONE_SECOND_COUNTDOWN);
        StandInServerProcess.Output output = this.run("join Alice", "join Bob", "move Bob 10 70 10",
                "Alice: tpahere Bob", "Bob: tpaccept", "wait 1.6");

        assertTrue(output.told("Bob", text(MessageKey.TPA_REQUEST_RECEIVED_HERE, "Alice")
                + " [接受](/tpyes Alice) [拒绝](/tpno Alice)"), output.all());
        // Bob was moved to 10, 70, 10, so landing at 0.5, 70, 0.5 shows he travelled to Alice, who
        // never moved.
        assertTrue(output.landedAt("Bob", 0.5D, 70.0D, 0.5D), output.all());
        assertTrue(output.told("Alice", text(MessageKey.TELEPORT_SUCCESS)), output.all());
    }

    @Test
    void acceptCountsDownThenTeleportsAndBothAreTold() throws Exception {
        // The default three-second countdown applies and the 3.6 second wait outlasts it; Bob's
        // bare tpyes takes Alice's request, his only one, while Carol has none to accept.
        StandInServerProcess.Output output = this.run("join Alice", "join Bob", "join Carol", "move Bob 10 70 10",
                "Alice: tpa Bob", "Bob: tpyes", "Carol: tpy", "wait 3.6");

        assertTrue(output.told("Alice", text(MessageKey.COUNTDOWN_STARTED, 3)), output.all());
        // The countdown also appears on the action bar, recorded in the output with an actionbar:
        // prefix.
        assertTrue(output.told("Alice", "actionbar: " + text(MessageKey.COUNTDOWN_ACTIONBAR, 3)), output.all());
        assertTrue(output.told("Bob", text(MessageKey.TPA_COUNTDOWN_TARGET, "Alice", 3)), output.all());
        // Bob stands at 10, 70, 10; Alice is expected at the centre of that block.
        assertTrue(output.landedAt("Alice", 10.5D, 70.0D, 10.5D), output.all());
        assertTrue(output.told("Alice", text(MessageKey.TELEPORT_SUCCESS)), output.all());
        assertTrue(output.told("Bob", text(MessageKey.TELEPORT_SUCCESS)), output.all());
        assertTrue(output.told("Carol", text(MessageKey.TPA_NO_PENDING)), output.all());
    }

    @Test
    void aCountdownIsCancelledByMovingDamageOrAnAttack() throws Exception {
        // No request cooldown, so Alice can ask Bob a second time after her first countdown is
        // cancelled.
        StandInServerProcess.writeConfig(this.gameDir, "{\"teleportCountdownSeconds\": 2, \"tpaRequestCooldownSeconds\": 0}");
        // Three accepted countdowns, each broken a different way: Alice steps to 1, 70, 0.5, Carol
        // takes one point of damage, then Alice attacks Bob.
        StandInServerProcess.Output output = this.run("join Alice", "join Bob", "join Carol", "move Bob 10 70 10",
                "Alice: tpa Bob", "Carol: tpa Bob",
                "Bob: tpyes Alice", "move Alice 1 70 0.5", "wait 0.2",
                "Bob: tpyes Carol", "hurt Carol 1", "wait 0.2",
                "Alice: tpa Bob", "Bob: tpyes Alice", "attack Alice Bob", "wait 2.5");

        assertTrue(output.told("Alice", text(TeleportFailureReason.MOVED)), output.all());
        assertTrue(output.told("Bob", text(MessageKey.TPA_CANCELLED_OTHER_MOVED, "Alice")), output.all());
        assertTrue(output.told("Carol", text(TeleportFailureReason.DAMAGED)), output.all());
        assertTrue(output.told("Bob", text(MessageKey.TPA_CANCELLED_OTHER, "Carol")), output.all());
        assertTrue(output.told("Alice", text(TeleportFailureReason.ATTACKED)), output.all());
        // The last 2.5 second wait outlasts the two-second countdown, so any countdown still
        // running would have ended in a success message.
        assertFalse(output.told("Alice", text(MessageKey.TELEPORT_SUCCESS)), output.all());
    }

    @Test
    void denyTellsBothSidesAndStopsARunningCountdown() throws Exception {
        StandInServerProcess.writeConfig(this.gameDir, ONE_SECOND_COUNTDOWN);
        // Bob denies Alice's pending request, accepts Carol's and then denies her by name
        // mid-countdown; the 1.6 second wait would have let that countdown finish, and the final
        // tpdeny finds nothing left.
        StandInServerProcess.Output output = this.run("join Alice", "join Bob", "join Carol", "move Bob 10 70 10",
                "Alice: tpa Bob", "Bob: tpno", "Carol: tpa Bob", "Bob: tpyes", "Bob: tpn Carol", "wait 1.6", "Bob: tpdeny");

        assertEquals(1, output.count("Alice", text(MessageKey.TPA_REQUEST_DENIED)), output.all());
        assertEquals(1, output.count("Carol", text(MessageKey.TPA_REQUEST_DENIED)), output.all());
        // Bob hears one denial for each of the two requests he turned down.
        assertEquals(2, output.count("Bob", text(MessageKey.TPA_REQUEST_DENIED)), output.all());
        assertFalse(output.told("Carol", text(MessageKey.TELEPORT_SUCCESS)), output.all());
        assertTrue(output.told("Bob", text(MessageKey.TPA_NO_PENDING)), output.all());
    }

    @Test
    void tpcancelTellsBothSides() throws Exception {
        // The second tpcancel and Bob's late tpyes both find the request already gone.
        StandInServerProcess.Output output = this.run("join Alice", "join Bob", "Alice: tpa Bob", "Alice: tpcancel",
                "Alice: tpcancel", "Bob: tpyes");

        assertTrue(output.told("Alice", text(MessageKey.TPA_REQUEST_CANCELLED)), output.all());
        assertTrue(output.told("Bob", text(MessageKey.TPA_REQUEST_CANCELLED)), output.all());
        assertTrue(output.told("Alice", text(MessageKey.TPA_NO_PENDING)), output.all());
        assertTrue(output.told("Bob", text(MessageKey.TPA_NO_PENDING)), output.all());
    }

    @Test
    void tplistShowsTheOtherPlayerDirectionStateAndButtons() throws Exception {
        // Alice's tpa is accepted and counting down, while Carol's tpahere, which would move Bob,
        // is still pending.
        StandInServerProcess.Output output = this.run("join Alice", "join Bob", "join Carol",
                "Alice: tpa Bob", "Carol: tpahere Bob", "Bob: tpyes Alice", "Bob: tplist", "Alice: tplist");

        // The header carries the number of entries: two for Bob, one for Alice.
        assertTrue(output.told("Bob", text(MessageKey.TPA_LIST_HEADER, 2)), output.all());
        // Each line is the other player, a direction, a state and the links that fit it. The
        // direction text is the same whenever the viewer is the one who would travel, as for Bob
        // here and Alice below; a pending request offers accept and deny, an incoming countdown
        // only deny, and one's own countdown only /tpcancel.
        assertTrue(output.told("Bob", "- Carol | 你 → 对方 | 等待接受 [接受](/tpyes Carol) [拒绝](/tpno Carol)"), output.all());
        assertTrue(output.told("Bob", "- Alice | 对方 → 你 | 倒计时中 [拒绝](/tpno Alice)"), output.all());
        assertTrue(output.told("Alice", text(MessageKey.TPA_LIST_HEADER, 1)), output.all());
        assertTrue(output.told("Alice", "- Bob | 你 → 对方 | 倒计时中 [取消](/tpcancel)"), output.all());
    }
}
