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
 * /stellarrtp reload and tab completion on NeoForge.
 */
class ReloadAndCompletionTest {
    @TempDir
    Path gameDir;

    @Test
    void reloadRereadsTheConfigForOperatorsAndTheConsoleAndResendsCommandTrees() throws Exception {
        StandInServerProcess.Output output;
        // start, rather than run, keeps the server alive between the two batches of lines. A
        // second tpa right after tpcancel meets the default request cooldown, and Steve, who is
        // not an operator, gets Unknown command for reload.
        try (StandInServerProcess server = StandInServerProcess.start("neoforge", this.gameDir)) {
            server.send("join Steve", "join Admin op", "Steve: tpa Admin", "Steve: tpcancel", "Steve: tpa Admin",
                    "Steve: stellarrtp reload", "tree Steve");
            // Waiting for Steve's first tree makes sure the first batch is handled before the file
            // changes, so that tree and the first cooldown reflect the old settings.
            server.awaitOutput("[Steve] tree:");
            StandInServerProcess.writeConfig(this.gameDir,
                    "{\"tpaRequestCooldownSeconds\": 0, \"unsafeBlocks\": [\"minecraft:grass_block\"], \"nonOpTpCommandEnabled\": false}");
            // After the operator's reload, Carol's two requests both go through with a cooldown of
            // 0, and grass blocks count as unsafe for Steve's /sethome. The last line reloads from
            // the console.
            server.send("Admin: stellarrtp reload", "join Carol", "Carol: tpa Admin", "Carol: tpcancel", "Carol: tpa Admin",
                    "Steve: sethome here", "tree Steve", "stellarrtp reload");
            // finish closes the input and waits inside the try, so the closing destroyForcibly
            // finds the process already ended.
            output = server.finish();
        }

        assertTrue(output.told("Steve", "Unknown command"), output.all());
        assertTrue(output.told("Steve", startOf(TeleportFailureReason.COOLDOWN)), output.all());
        assertTrue(output.told("Admin", text(MessageKey.RELOAD_SAFE)), output.all());
        assertTrue(output.all().contains("[Server] [StellarRTP] " + text(MessageKey.RELOAD_SAFE)), output.all());
        // A cooldown started after the reload has the new length.
        assertEquals(2, output.count("Carol", text(MessageKey.TPA_REQUEST_SENT, "Admin")), output.all());
        assertTrue(output.told("Steve", text(MessageKey.HOME_UNSAFE)), output.all());
        // The first tree, from before the reload, still lists tp; the last one, sent again after
        // it, does not.
        assertTrue(output.of("Steve").stream().filter(line -> line.startsWith("tree:")).findFirst().orElseThrow().contains(" tp "));
        assertFalse(output.of("Steve").stream().filter(line -> line.startsWith("tree:")).reduce((first, second) -> second)
                .orElseThrow().contains(" tp "), output.all());
    }

    @Test
    void completionOffersOtherPlayersHomesAndStpTargets() throws Exception {
        StandInServerProcess.Output output = StandInServerProcess.run("neoforge", this.gameDir,
                "join Alice", "join Bob", "join Bea", "Alice: sethome Base", "Alice: sethome camp",
                "complete Alice: tpa ", "complete Alice: tpyes Be", "complete Alice: home ", "complete Alice: delhome c",
                "complete Alice: renamehome ", "complete Alice: stp ");

        // Expected in the order of the complete lines: other players for /tpa, names starting with
        // Be for /tpyes, Alice's homes, those starting with c, her homes again, and the selectors
        // plus her own name for /stp.
        assertEquals(java.util.List.of("completions: Bea Bob", "completions: Bea", "completions: Base camp",
                "completions: camp", "completions: Base camp", "completions: @p @s Alice"),
                output.of("Alice").stream().filter(line -> line.startsWith("completions:")).toList());
    }
}
