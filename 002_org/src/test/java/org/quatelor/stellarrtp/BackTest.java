package org.quatelor.stellarrtp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.quatelor.stellarrtp.StandInServerProcess.startOf;
import static org.quatelor.stellarrtp.StandInServerProcess.text;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.quatelor.stellarrtp.message.MessageKey;
import org.quatelor.stellarrtp.teleport.TeleportFailureReason;

/**
 * /back after a death or a teleport, in each back mode, typed by players on NeoForge.
 */
class BackTest {
    @TempDir
    Path gameDir;

    /**
     * Writes the config into the test's own game directory before the server starts; settings left
     * out of the JSON keep their defaults.
     */
    private StandInServerProcess.Output run(String config, String... lines) throws Exception {
        StandInServerProcess.writeConfig(this.gameDir, config);
        return StandInServerProcess.run("neoforge", this.gameDir, lines);
    }

    @Test
    void backReturnsToTheDeathPointThenSwapsWithWhereItLeft() throws Exception {
        // backCooldownSeconds 0 lets the second /back run at once. The first /back returns to the
        // death point at 40 70 40, landing on the block centre 40.5, and the second swaps back to
        // where Alice stood after dying.
        StandInServerProcess.Output output = this.run("{\"teleportCountdownSeconds\": 1, \"backCooldownSeconds\": 0}",
                "join Alice", "move Alice 40 70 40", "kill Alice", "Alice: back", "wait 1.6", "Alice: back", "wait 1.6");

        assertTrue(output.landedAt("Alice", 40.5D, 70.0D, 40.5D), output.all());
        assertTrue(output.told("Alice", text(MessageKey.BACK_SWAPPED)), output.all());
        // The final landing, 0.5 70 0.5, is where the first /back started, which shows the default
        // mode swapped the stored point.
        assertArrayEquals(new double[] {0.5D, 70.0D, 0.5D}, output.lastLanding("Alice"));
    }

    @Test
    void backReturnsToWhereTheLastTeleportLeftWithACooldownAfter() throws Exception {
        // The first /back fails because nothing is stored yet. /home then leaves 20 70 20 behind
        // as the back point. No backCooldownSeconds is set, so the default cooldown refuses the
        // last /back.
        StandInServerProcess.Output output = this.run("{\"teleportCountdownSeconds\": 1}",
                "join Alice", "Alice: back", "Alice: sethome h", "move Alice 20 70 20", "Alice: home h", "wait 1.6",
                "Alice: back", "wait 1.6", "Alice: back");

        assertTrue(output.told("Alice", text(TeleportFailureReason.NO_BACK)), output.all());
        assertArrayEquals(new double[] {20.5D, 70.0D, 20.5D}, output.lastLanding("Alice"));
        // startOf matches only the text before the first argument, which varies between runs.
        assertTrue(output.told("Alice", startOf(TeleportFailureReason.COOLDOWN)), output.all());
    }

    @Test
    void consumeUsesTheBackPointUp() throws Exception {
        StandInServerProcess.Output output = this.run("{\"teleportCountdownSeconds\": 1, \"backCooldownSeconds\": 0, \"backMode\": \"CONSUME\"}",
                "join Alice", "move Alice 40 70 40", "kill Alice", "Alice: back", "wait 1.6", "Alice: back");

        assertTrue(output.landedAt("Alice", 40.5D, 70.0D, 40.5D), output.all());
        assertTrue(output.told("Alice", text(MessageKey.BACK_CONSUMED)), output.all());
        // In CONSUME mode the second /back finds nothing left and is refused at once, so it needs
        // no wait.
        assertTrue(output.told("Alice", text(TeleportFailureReason.NO_BACK)), output.all());
    }

    @Test
    void keepLeavesTheBackPointWhereItWas() throws Exception {
        StandInServerProcess.Output output = this.run("{\"teleportCountdownSeconds\": 1, \"backCooldownSeconds\": 0, \"backMode\": \"KEEP\"}",
                "join Alice", "move Alice 40 70 40", "kill Alice", "Alice: back", "wait 1.6", "move Alice 60 70 60",
                "Alice: back", "wait 1.6");

        // Both /back calls land on the death point, whose particle sits one block above the feet
        // at y 71, so that line is counted twice. The move to 60 70 60 makes the second /back a
        // real trip back.
        assertEquals(2, output.count("Alice", "particle minecraft:portal 40.50 71.00 40.50"), output.all());
    }
}
