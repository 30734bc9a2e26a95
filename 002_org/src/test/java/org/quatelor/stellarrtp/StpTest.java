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
 * /stp, the non-op /tp compatibility command, typed by players on Forge.
 */
class StpTest {
    @TempDir
    Path gameDir;

    /**
     * "{}" writes a file with no keys, so every setting keeps its default.
     */
    private StandInServerProcess.Output run(String config, String... lines) throws Exception {
        StandInServerProcess.writeConfig(this.gameDir, config);
        return StandInServerProcess.run("forge", this.gameDir, lines);
    }

    @Test
    void stpMovesTheCallerToCoordinatesOrToAPlayer() throws Exception {
        // Traced in order: 5 70 5 lands at 5.5, and ~1 ~ ~ adds one to x, giving 6.5. 7 70 7 90 0
        // also sets yaw 90 and pitch 0, which the following ^ ^ ^2 moves along. Next come Bob's
        // spot at 10 70 10, @s and Alice's own name with coordinates, and -unsafe to 1 70 1.
        StandInServerProcess.Output output = this.run("{}", "join Alice", "join Bob", "move Bob 10 70 10",
                "Alice: stp 5 70 5", "Alice: stp ~1 ~ ~", "Alice: stp 7 70 7 90 0", "Alice: stp ^ ^ ^2",
                "Alice: stp Bob", "Alice: stp @s 3 70 3", "Alice: stp Alice 2 70 2", "Alice: stp 1 70 1 -unsafe", "Alice: stp @p");

        assertTrue(output.landedAt("Alice", 5.5D, 70.0D, 5.5D), output.all());
        assertTrue(output.landedAt("Alice", 6.5D, 70.0D, 5.5D), output.all());
        assertTrue(output.landedAt("Alice", 7.5D, 70.0D, 7.5D), output.all());
        // Facing yaw 90 (west), two blocks forwards is two blocks towards -x.
        assertTrue(output.landedAt("Alice", 5.5D, 70.0D, 7.5D), output.all());
        assertTrue(output.landedAt("Alice", 10.5D, 70.0D, 10.5D), output.all());
        assertTrue(output.landedAt("Alice", 3.5D, 70.0D, 3.5D), output.all());
        assertTrue(output.landedAt("Alice", 2.5D, 70.0D, 2.5D), output.all());
        // @p picks Alice herself, so the last landing stays at 1.5 70 1.5, and all nine /stp lines
        // count as successes with no cooldown in between.
        assertArrayEquals(new double[] {1.5D, 70.0D, 1.5D}, output.lastLanding("Alice"));
        assertEquals(9, output.count("Alice", text(MessageKey.TP_COMMAND_SUCCESS)), output.all());
    }

    @Test
    void stpRefusesOtherTargetsAndOtherForms() throws Exception {
        StandInServerProcess.Output output = this.run("{}", "join Alice", "join Bob",
                "Alice: stp Bob 1 70 1", "Alice: stp", "Alice: stp 1 70", "Alice: stp @e[type=cow]", "Alice: stp Zed");

        // Naming another player with coordinates gives SELF_ONLY. A bare /stp, the two-coordinate
        // form and an entity selector are the three unsupported forms, and an offline name gets
        // the not-online message.
        assertTrue(output.told("Alice", text(MessageKey.TP_COMMAND_SELF_ONLY)), output.all());
        assertEquals(3, output.count("Alice", text(MessageKey.TP_COMMAND_UNSUPPORTED_SYNTAX)), output.all());
        assertTrue(output.told("Alice", text(MessageKey.TPA_PLAYER_NOT_ONLINE, "Zed")), output.all());
    }

    @Test
    void relativeCoordinatesAndTheUnsafeFlagCanBeTurnedOffForNonOperators() throws Exception {
        // Both switches bind only non-operators: Alice is refused both forms, while the operator
        // Admin still lands at 4 70 4 with -unsafe.
        StandInServerProcess.Output output = this.run(
                "{\"tpCommandAllowsRelativeCoordinates\": false, \"tpCommandUnsafeFlagEnabled\": false}",
                "join Alice", "join Admin op", "Alice: stp ~ ~ ~1", "Alice: stp 1 70 1 -unsafe", "Admin: stp 4 70 4 -unsafe");

        assertTrue(output.told("Alice", text(MessageKey.TP_COMMAND_RELATIVE_DISABLED)), output.all());
        assertTrue(output.told("Alice", text(MessageKey.TP_COMMAND_UNSAFE_DISABLED)), output.all());
        assertTrue(output.landedAt("Admin", 4.5D, 70.0D, 4.5D), output.all());
    }

    @Test
    void stpFollowsTheCooldownAndCountdownSettings() throws Exception {
        // With the countdown switched on, /stp waits one second before landing, and the 30-second
        // cooldown then refuses the second /stp.
        StandInServerProcess.Output output = this.run(
                "{\"tpCommandUsesCountdown\": true, \"teleportCountdownSeconds\": 1, \"tpCommandCooldownSeconds\": 30}",
                "join Alice", "Alice: stp 3 70 3", "wait 1.6", "Alice: stp 4 70 4");

        assertTrue(output.told("Alice", text(MessageKey.COUNTDOWN_STARTED, 1)), output.all());
        assertTrue(output.landedAt("Alice", 3.5D, 70.0D, 3.5D), output.all());
        assertTrue(output.told("Alice", startOf(TeleportFailureReason.COOLDOWN)), output.all());
    }

    @Test
    void stpIsSafeUnlessUnsafeIsAskedForOrItCameFromTp() throws Exception {
        // At y 90 a plain /stp finds no safe place and fails. -unsafe lands in the air at 90, and
        // /tp, which becomes /stp for this non-operator, lands at 90 too without the flag.
        StandInServerProcess.Output output = this.run("{}", "join Alice",
                "Alice: stp 5 90 5", "Alice: stp 5 90 5 -unsafe", "Alice: tp 6 90 6");

        assertTrue(output.told("Alice", text(TeleportFailureReason.NO_SAFE_LOCATION)), output.all());
        assertTrue(output.landedAt("Alice", 5.5D, 90.0D, 5.5D), output.all());
        assertTrue(output.landedAt("Alice", 6.5D, 90.0D, 6.5D), output.all());
    }
}
