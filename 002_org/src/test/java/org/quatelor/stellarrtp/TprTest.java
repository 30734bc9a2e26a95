/*
 * Runs /tpr and /rtp in scripted Fabric sessions, each after writing its own config, and checks
 * the messages, the busy refusal, the cooldown and how far from the search centre the player
 * lands.
 */
package org.quatelor.stellarrtp;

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
 * /tpr and /rtp, typed by players on Fabric.
 */
class TprTest {
    @TempDir
    Path gameDir;

    /**
     * Every test here passes a config, even an empty object, so each session starts from a written
     * file.
     */
    private StandInServerProcess.Output run(String config, String... lines) throws Exception {
        StandInServerProcess.writeConfig(this.gameDir, config);
        return StandInServerProcess.run("fabric", this.gameDir, lines);
    }

    /**
     * Horizontal distance only: index 0 is x and index 2 is z, while y is checked on its own.
     */
    private static double distance(double[] landing, double x, double z) {
        return Math.hypot(landing[0] - x, landing[2] - z);
    }

    @Test
    void tprSearchesThenLandsBetweenTheRadiiAroundThePlayer() throws Exception {
        StandInServerProcess.Output output = this.run("{\"teleportCountdownSeconds\": 1}",
                "join Alice", "move Alice 1000 70 -500", "Alice: tpr", "wait 1.6", "Alice: rtp");

        assertTrue(output.told("Alice", text(MessageKey.TPR_SEARCHING)), output.all());
        assertTrue(output.told("Alice", "actionbar: " + text(MessageKey.TPR_PROGRESS, 1, 16)), output.all());
        assertTrue(output.told("Alice", text(MessageKey.COUNTDOWN_STARTED, 1)), output.all());
        // The countdown started by the search counts down from its own length, never above it.
        assertFalse(output.told("Alice", "actionbar: " + text(MessageKey.COUNTDOWN_ACTIONBAR, 2)), output.all());
        assertTrue(output.told("Alice", text(MessageKey.TELEPORT_SUCCESS)), output.all());
        double[] landing = output.lastLanding("Alice");
        double distance = distance(landing, 1000.0D, -500.0D);
        // 4097 is the default tprRadius of 4096 plus one block of slack, like the 19 and 41 used
        // below around radii 20 and 40; the landing keeps y at 70.
        assertTrue(distance >= 255.0D && distance <= 4097.0D && landing[1] == 70.0D, output.all());
        // The final rtp is refused by the cooldown the first search started, so rtp and tpr meet
        // the same cooldown.
        assertTrue(output.told("Alice", startOf(TeleportFailureReason.COOLDOWN)), output.all());
    }

    @Test
    void tprDimensionSearchesAroundThatLevelsSpawn() throws Exception {
        // The player stands at 5000, 70, 5000, yet the landing is measured from 0, 0 of the
        // configured nether; a zero countdown lets a 0.5 second wait suffice.
        StandInServerProcess.Output output = this.run(
                "{\"teleportCountdownSeconds\": 0, \"tprDimension\": \"minecraft:the_nether\", \"tprRadius\": 40, \"tprMinRadius\": 20}",
                "join Alice", "move Alice 5000 70 5000", "Alice: tpr", "wait 0.5");

        double distance = distance(output.lastLanding("Alice"), 0.0D, 0.0D);
        assertTrue(distance >= 19.0D && distance <= 41.0D, output.all());
    }

    @Test
    void tprRefusesWhileBusy() throws Exception {
        // With the default countdown the first tpr is still under way after 0.3 seconds, so the
        // second is refused as busy.
        StandInServerProcess.Output output = this.run("{}", "join Alice", "Alice: tpr", "wait 0.3", "Alice: rtp");

        assertTrue(output.told("Alice", text(TeleportFailureReason.TELEPORT_BUSY)), output.all());
    }

    @Test
    void tprWithNoAttemptsFindsNoSafeLocationAndStillCoolsDown() throws Exception {
        // With zero attempts no spot is ever tried, yet the failed search still starts the
        // cooldown that refuses the second tpr.
        StandInServerProcess.Output output = this.run("{\"tprMaxAttempts\": 0}", "join Alice", "Alice: tpr", "Alice: tpr");

        assertTrue(output.told("Alice", text(TeleportFailureReason.NO_SAFE_LOCATION)), output.all());
        assertTrue(output.told("Alice", startOf(TeleportFailureReason.COOLDOWN)), output.all());
    }
}
