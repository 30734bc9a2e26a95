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
 * Leaving, dying, request expiry and stopping, on Forge and Fabric.
 */
class LifecycleTest {
    @TempDir
    Path gameDir;

    @Test
    void leavingDropsRequestsCountdownsSearchesAndCooldowns() throws Exception {
        // Bob's /tpyes starts a countdown and Carol's /tpr starts a search before both leavers go.
        // After rejoining, each command is accepted again, as the counts of two show, and Carol
        // gets no cooldown message.
        StandInServerProcess.Output output = StandInServerProcess.run("forge", this.gameDir,
                "join Alice", "join Bob", "join Carol", "Alice: tpa Bob", "Bob: tpyes", "Carol: tpr",
                "leave Alice", "leave Carol", "Bob: tplist", "join Alice", "join Carol", "Alice: tpa Bob", "Carol: tpr");

        assertTrue(output.told("Bob", text(MessageKey.TPA_CANCELLED_OTHER, "Alice")), output.all());
        assertTrue(output.told("Bob", text(MessageKey.TPA_LIST_HEADER, 0)), output.all());
        assertEquals(2, output.count("Alice", text(MessageKey.TPA_REQUEST_SENT, "Bob")), output.all());
        assertEquals(2, output.count("Carol", text(MessageKey.TPR_SEARCHING)), output.all());
        assertFalse(output.told("Carol", startOf(TeleportFailureReason.COOLDOWN)), output.all());
    }

    @Test
    void deathRecordsABackPointAndCancelsTheDeadPlayersTeleports() throws Exception {
        // Dying during the default countdown, which the 3.5-second wait outlasts, cancels /home
        // with PLAYER_OFFLINE. The single success is /back, which lands on the death point at 40
        // 70 40.
        StandInServerProcess.Output output = StandInServerProcess.run("fabric", this.gameDir,
                "join Alice", "Alice: sethome h", "move Alice 40 70 40", "Alice: home h", "kill Alice", "wait 3.5",
                "Alice: back", "wait 3.5");

        assertTrue(output.told("Alice", text(TeleportFailureReason.PLAYER_OFFLINE)), output.all());
        assertEquals(1, output.count("Alice", text(MessageKey.TELEPORT_SUCCESS)), output.all());
        assertTrue(output.landedAt("Alice", 40.5D, 70.0D, 40.5D), output.all());
    }

    @Test
    void aPendingRequestExpiresAfterAMinuteAndBothSidesAreTold() throws Exception {
        // At 58 seconds the request is still listed. 3.5 seconds later, past one minute, both
        // sides have been told it expired and the list is empty.
        StandInServerProcess.Output output = StandInServerProcess.run("fabric", this.gameDir,
                "join Alice", "join Bob", "Alice: tpa Bob", "wait 58", "Bob: tplist", "wait 3.5", "Bob: tplist");

        assertTrue(output.told("Bob", text(MessageKey.TPA_LIST_HEADER, 1)), output.all());
        assertTrue(output.told("Alice", text(TeleportFailureReason.REQUEST_EXPIRED)), output.all());
        assertTrue(output.told("Bob", text(TeleportFailureReason.REQUEST_EXPIRED)), output.all());
        assertTrue(output.told("Bob", text(MessageKey.TPA_LIST_HEADER, 0)), output.all());
    }

    @Test
    void backPointsAreSavedWhenTheServerStops() throws Exception {
        // The first run ends by closing the input, which stops the server after the death. The
        // second run's /back depends only on what was saved at that stop.
        StandInServerProcess.run("forge", this.gameDir, "join Alice", "move Alice 40 70 40", "kill Alice");
        StandInServerProcess.Output second = StandInServerProcess.run("forge", this.gameDir,
                "join Alice", "Alice: back", "wait 3.5");

        assertTrue(second.landedAt("Alice", 40.5D, 70.0D, 40.5D), second.all());
    }
}
