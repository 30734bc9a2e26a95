/*
 * Checks under each loader that a non-operator's /tp is turned into /stp and that their command
 * tree gains the tp aliases, while an operator's is left alone. It also checks that
 * nonOpTpCommandEnabled false turns all of this off, and that damage cancels a countdown on
 * Fabric.
 */
package org.quatelor.stellarrtp;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.quatelor.stellarrtp.StandInServerProcess.text;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import org.quatelor.stellarrtp.message.MessageKey;
import org.quatelor.stellarrtp.teleport.TeleportFailureReason;

class MixinTest {
    @TempDir
    Path gameDir;

    @ParameterizedTest
    @ValueSource(strings = {"fabric", "forge", "neoforge"})
    void aNonOperatorsTpIsRewrittenToStpAndAnOperatorsIsNot(String loader) throws Exception {
        StandInServerProcess.Output output = StandInServerProcess.run(loader, this.gameDir,
                "join Steve", "join Admin op", "Steve: tp 5 70 5", "Admin: tp 9 70 9");

        assertTrue(output.told("Steve", text(MessageKey.TP_COMMAND_SUCCESS)), output.all());
        assertTrue(output.landedAt("Steve", 5.5D, 70.0D, 5.5D), output.all());
        assertFalse(output.told("Admin", text(MessageKey.TP_COMMAND_SUCCESS)), output.all());
        assertTrue(output.told("Admin", "Unknown command"), output.all());
    }

    @ParameterizedTest
    @ValueSource(strings = {"fabric", "forge", "neoforge"})
    void aNonOperatorsCommandTreeGetsTheTpAliases(String loader) throws Exception {
        StandInServerProcess.Output output = StandInServerProcess.run(loader, this.gameDir,
                "join Steve", "join Admin op", "tree Steve", "tree Admin");

        // Each player's first output line is taken as their tree. A trailing space is appended so
        // that an alias at the end of the line still matches with spaces on both sides.
        String steveTree = output.of("Steve").get(0);
        for (String alias : new String[] {" tp ", " teleport ", " minecraft:tp ", " minecraft:teleport "}) {
            assertTrue((steveTree + " ").contains(alias), steveTree);
            assertFalse((output.of("Admin").get(0) + " ").contains(alias), output.all());
        }
    }

    @Test
    void withTheSettingOffNothingIsRewritten() throws Exception {
        // With the setting off, /tp is unknown and /stp itself answers TP_COMMAND_DISABLED. The
        // tree also no longer shows minecraft:teleport right after homes.
        StandInServerProcess.writeConfig(this.gameDir, "{\"nonOpTpCommandEnabled\": false}");
        StandInServerProcess.Output output = StandInServerProcess.run("neoforge", this.gameDir,
                "join Steve", "Steve: tp 5 70 5", "tree Steve", "Steve: stp 5 70 5");

        assertTrue(output.told("Steve", "Unknown command"), output.all());
        assertTrue(output.told("Steve", text(MessageKey.TP_COMMAND_DISABLED)), output.all());
        assertFalse(output.told("Steve", "tree: back delhome home homes minecraft:teleport"), output.all());
    }

    @Test
    void damageDuringACountdownCancelsItOnFabric() throws Exception {
        // Hurting Steve during the default countdown, which the 3.5-second wait outlasts, ends it
        // with DAMAGED and no success.
        StandInServerProcess.Output output = StandInServerProcess.run("fabric", this.gameDir,
                "join Steve", "Steve: sethome base", "move Steve 20 70 20", "Steve: home base", "hurt Steve 2", "wait 3.5");

        assertTrue(output.told("Steve", text(TeleportFailureReason.DAMAGED)), output.all());
        assertFalse(output.told("Steve", text(MessageKey.TELEPORT_SUCCESS)), output.all());
    }
}
