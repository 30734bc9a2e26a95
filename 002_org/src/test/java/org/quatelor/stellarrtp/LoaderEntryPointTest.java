package org.quatelor.stellarrtp;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.quatelor.stellarrtp.StandInServerProcess.text;

import java.nio.file.Path;

import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import org.junit.jupiter.api.Test;
import org.quatelor.stellarrtp.message.MessageKey;
import org.quatelor.stellarrtp.teleport.TeleportFailureReason;

class LoaderEntryPointTest {
    @TempDir
    Path gameDir;

    /**
     * The loader creates the entry point, which registers the commands and the stopping listener:
     * stopping cancels the countdown still running.
     */
    @ParameterizedTest
    @ValueSource(strings = {"fabric", "forge", "neoforge"})
    void entryPointRegistersCommandsAndStoppingReachesTheContext(String loader) throws Exception {
        // /homes with nothing saved gives NO_HOME. With no config the countdown is 3 seconds, and
        // the stop line arrives before it ends, so the player is told PLAYER_OFFLINE.
        StandInServerProcess.Output output = StandInServerProcess.run(loader, this.gameDir,
                "join Alice", "Alice: homes", "Alice: sethome base", "Alice: home base", "stop");

        assertTrue(output.told("Alice", text(TeleportFailureReason.NO_HOME)), output.all());
        assertTrue(output.told("Alice", text(MessageKey.COUNTDOWN_STARTED, 3)), output.all());
        assertTrue(output.told("Alice", text(TeleportFailureReason.PLAYER_OFFLINE)), output.all());
    }

    @Test
    void homesSurviveAStopAndASecondStart() throws Exception {
        // The second run starts from the files the first left in the shared temporary directory,
        // so the saved home is listed again.
        StandInServerProcess.run("fabric", this.gameDir, "join Alice", "Alice: sethome base");
        StandInServerProcess.Output second = StandInServerProcess.run("fabric", this.gameDir, "join Alice", "Alice: homes");

        assertTrue(second.told("Alice", text(MessageKey.HOME_LIST_HEADER, 1)), second.all());
        assertTrue(second.told("Alice", "- base [传送](/home base)"), second.all());
    }
}
