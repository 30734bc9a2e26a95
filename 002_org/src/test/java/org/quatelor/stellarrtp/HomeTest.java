package org.quatelor.stellarrtp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.quatelor.stellarrtp.StandInServerProcess.startOf;
import static org.quatelor.stellarrtp.StandInServerProcess.text;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.quatelor.stellarrtp.message.MessageKey;
import org.quatelor.stellarrtp.teleport.TeleportFailureReason;

/**
 * /sethome, /home, /homes, /delhome and /renamehome, typed by players on Forge.
 */
class HomeTest {
    @TempDir
    Path gameDir;

    /**
     * Writes no config; a test that needs settings writes them itself before calling this.
     */
    private StandInServerProcess.Output run(String... lines) throws Exception {
        return StandInServerProcess.run("forge", this.gameDir, lines);
    }

    /**
     * Console lines that fill the five by five blocks around x, z at height y.
     */
    static List<String> patch(String block, int x, int y, int z) {
        // Yields 25 setblock lines. For patch("minecraft:lava", 30, 70, 30), x and z each run from
        // 28 to 32, so a player placed at 30.5 stands in the middle with two blocks on every side.
        List<String> lines = new ArrayList<>();
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                lines.add("setblock " + (x + dx) + " " + y + " " + (z + dz) + " " + block);
            }
        }
        return lines;
    }

    @Test
    void sethomeSavesUnderTheNameOrHomeAndHomesListsThem() throws Exception {
        // /sethome with no name stores the home as "home". The header counts both homes, and each
        // list line carries a /home and a /delhome link for its name.
        StandInServerProcess.Output output = this.run("join Alice", "Alice: sethome", "Alice: sethome Base", "Alice: homes");

        assertTrue(output.told("Alice", text(MessageKey.HOME_SET, "home")), output.all());
        assertTrue(output.told("Alice", text(MessageKey.HOME_SET, "Base")), output.all());
        assertTrue(output.told("Alice", text(MessageKey.HOME_LIST_HEADER, 2)), output.all());
        assertTrue(output.told("Alice", "- Base [传送](/home Base) [删除](/delhome Base)"), output.all());
        assertTrue(output.told("Alice", "- home [传送](/home home) [删除](/delhome home)"), output.all());
    }

    @Test
    void sethomeRefusesBadNamesAndUnsafePlaces() throws Exception {
        // "a.b" and a 33-character name are both refused as invalid. Standing at y 90 and standing
        // in the lava patch are both refused as unsafe, so no home is saved and /homes reports
        // NO_HOME.
        List<String> lines = new ArrayList<>(List.of("join Alice", "Alice: sethome a.b", "Alice: sethome " + "x".repeat(33),
                "move Alice 10 90 10", "Alice: sethome air"));
        lines.addAll(patch("minecraft:lava", 30, 70, 30));
        lines.addAll(List.of("move Alice 30.5 70 30.5", "Alice: sethome lava", "Alice: homes"));
        StandInServerProcess.Output output = this.run(lines.toArray(String[]::new));

        assertEquals(2, output.count("Alice", text(MessageKey.HOME_NAME_INVALID)), output.all());
        assertEquals(2, output.count("Alice", text(MessageKey.HOME_UNSAFE)), output.all());
        assertTrue(output.told("Alice", text(TeleportFailureReason.NO_HOME)), output.all());
    }

    @Test
    void homeCountsDownThenTeleportsAndStartsTheCooldown() throws Exception {
        StandInServerProcess.writeConfig(this.gameDir, "{\"teleportCountdownSeconds\": 1}");
        // The config's one-second countdown is why a 1.6-second wait is enough. /home BASE finds
        // the home saved as base, so names match regardless of case, and the landing is the join
        // position where the home was set.
        StandInServerProcess.Output output = this.run("join Alice", "Alice: sethome base", "move Alice 20 70 20",
                "Alice: home nope", "Alice: home BASE", "wait 1.6", "Alice: home base");

        assertTrue(output.told("Alice", text(TeleportFailureReason.NO_HOME)), output.all());
        assertTrue(output.told("Alice", text(MessageKey.COUNTDOWN_STARTED, 1)), output.all());
        assertTrue(output.landedAt("Alice", 0.5D, 70.0D, 0.5D), output.all());
        assertTrue(output.told("Alice", text(MessageKey.TELEPORT_SUCCESS)), output.all());
        // The second /home follows straight after the first lands and meets the cooldown.
        assertTrue(output.told("Alice", startOf(TeleportFailureReason.COOLDOWN)), output.all());
    }

    @Test
    void deleteAndRenameIgnoreCaseAndRefuseClashesBadNamesAndMissingHomes() throws Exception {
        // Traced in order: Base becomes Home2, with the message echoing the typed base. Renaming
        // HOME2 to Camp clashes with camp, a.b is refused, and nope is missing. CAMP deletes camp,
        // and deleting camp again is the second missing home.
        StandInServerProcess.Output output = this.run("join Alice", "Alice: sethome Base", "Alice: sethome camp",
                "Alice: renamehome base Home2", "Alice: renamehome HOME2 Camp", "Alice: renamehome camp a.b",
                "Alice: renamehome nope other", "Alice: delhome CAMP", "Alice: delhome camp", "Alice: homes");

        assertTrue(output.told("Alice", text(MessageKey.HOME_RENAMED, "base", "Home2")), output.all());
        assertTrue(output.told("Alice", text(MessageKey.HOME_ALREADY_EXISTS, "Camp")), output.all());
        assertTrue(output.told("Alice", text(MessageKey.HOME_NAME_INVALID)), output.all());
        assertTrue(output.told("Alice", text(MessageKey.HOME_DELETED, "CAMP")), output.all());
        assertEquals(2, output.count("Alice", text(TeleportFailureReason.NO_HOME)), output.all());
        assertTrue(output.told("Alice", text(MessageKey.HOME_LIST_HEADER, 1)), output.all());
        // The trailing space limits the check to whole names at the start of list lines.
        assertTrue(output.told("Alice", "- Home2 "), output.all());
        assertFalse(output.told("Alice", "- Base "), output.all());
    }
}
