package org.quatelor.stellarrtp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.quatelor.stellarrtp.StandInServerProcess.text;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.ValueSource;
import org.quatelor.stellarrtp.config.StellarRtpConfig;
import org.quatelor.stellarrtp.message.MessageKey;

/**
 * config/stellarrtp.json and what its settings change, and the teleport effects, on NeoForge.
 */
class ConfigTest {
    @TempDir
    Path gameDir;

    private StandInServerProcess.Output run(String config, String... lines) throws Exception {
        // A null config writes nothing, so the server starts with no file and has to create one
        // itself.
        if (config != null) {
            StandInServerProcess.writeConfig(this.gameDir, config);
        }
        return StandInServerProcess.run("neoforge", this.gameDir, lines);
    }

    /**
     * Called only after run returns and the server has stopped, so it reads what the server wrote
     * last.
     */
    private JsonObject written() throws Exception {
        return JsonParser.parseString(Files.readString(this.gameDir.resolve("config/stellarrtp.json"))).getAsJsonObject();
    }

    @Test
    void theFirstStartWritesEveryDefault() throws Exception {
        this.run(null, "join Alice");

        // One key per public field of StellarRtpConfig, so a public field that is not written out,
        // or any extra key, breaks this count.
        assertEquals(StellarRtpConfig.class.getFields().length, this.written().size());
        assertEquals(300, this.written().get("tprCooldownSeconds").getAsInt());
    }

    @Test
    void loadedValuesAreClampedUsedAndWrittenBack() throws Exception {
        // Both values are out of range. The countdown message shows 60, and the file holds 60 and
        // 4096, so the clamped values reach both the running server and the rewritten file.
        StandInServerProcess.Output output = this.run("{\"teleportCountdownSeconds\": 99, \"tprMinRadius\": 99999}",
                "join Alice", "Alice: sethome h", "Alice: home h");

        assertTrue(output.told("Alice", text(MessageKey.COUNTDOWN_STARTED, 60)), output.all());
        assertEquals(60, this.written().get("teleportCountdownSeconds").getAsInt());
        assertEquals(4096, this.written().get("tprMinRadius").getAsInt());
    }

    @ParameterizedTest
    @ValueSource(booleans = {false, true})
    void waterAndLeavesCountAsGroundOnlyWhenAllowed(boolean allowed) throws Exception {
        List<String> lines = new ArrayList<>(List.of("join Alice"));
        // The water patch lies at y 69 and the leaves at y 70, so the player's feet, placed at y
        // 70 and y 71, stand just above each.
        lines.addAll(HomeTest.patch("minecraft:water", 30, 69, 30));
        lines.addAll(HomeTest.patch("minecraft:oak_leaves", 60, 70, 60));
        lines.addAll(List.of("move Alice 30.5 70 30.5", "Alice: sethome water", "move Alice 60.5 71 60.5", "Alice: sethome leaves"));
        StandInServerProcess.Output output = this.run(
                "{\"allowWaterLanding\": " + allowed + ", \"allowLeavesAsGround\": " + allowed + "}", lines.toArray(String[]::new));

        // Both keys flip together. When they are off, each /sethome is refused, giving two unsafe
        // messages and no saved home.
        assertEquals(allowed, output.told("Alice", text(MessageKey.HOME_SET, "water")), output.all());
        assertEquals(allowed, output.told("Alice", text(MessageKey.HOME_SET, "leaves")), output.all());
        assertEquals(allowed ? 0 : 2, output.count("Alice", text(MessageKey.HOME_UNSAFE)), output.all());
    }

    @Test
    void movingAndDangerDoNotCancelWhenTurnedOffAndCooldownsFollowTheConfig() throws Exception {
        // With both cancel switches off, moving and taking one damage during the countdown leave
        // it running. homeCooldownSeconds 0 lets the second /home start as soon as the first ends,
        // so two successes are counted.
        StandInServerProcess.Output output = this.run(
                "{\"teleportCountdownSeconds\": 1, \"cancelOnMove\": false, \"cancelOnDanger\": false, \"homeCooldownSeconds\": 0}",
                "join Alice", "Alice: sethome h", "move Alice 20 70 20", "Alice: home h", "move Alice 21 70 21", "hurt Alice 1",
                "wait 1.6", "move Alice 20 70 20", "Alice: home h", "wait 1.6");

        assertEquals(2, output.count("Alice", text(MessageKey.TELEPORT_SUCCESS)), output.all());
    }

    @Test
    void withoutACountdownTheTeleportIsImmediate() throws Exception {
        StandInServerProcess.Output output = this.run("{\"teleportCountdownSeconds\": 0}",
                "join Alice", "Alice: sethome h", "move Alice 20 70 20", "Alice: home h");

        // With zero seconds no countdown message is sent, and the landing appears even though no
        // wait line follows.
        assertFalse(output.told("Alice", text(MessageKey.COUNTDOWN_STARTED, 0)), output.all());
        assertTrue(output.landedAt("Alice", 0.5D, 70.0D, 0.5D), output.all());
    }

    @ParameterizedTest
    @CsvSource({"true, true", "false, true", "true, false"})
    void aTeleportPlaysPortalParticlesAndTheTeleportSoundEachSwitchable(boolean particles, boolean sounds) throws Exception {
        // The effects are shown one block above the feet, 8.50 71.00 8.50 for a landing at 8 70 8,
        // and each depends only on its own switch. The success message comes in every case.
        StandInServerProcess.Output output = this.run(
                "{\"particlesEnabled\": " + particles + ", \"soundsEnabled\": " + sounds + "}", "join Alice", "Alice: stp 8 70 8");

        assertEquals(particles, output.told("Alice", "particle minecraft:portal 8.50 71.00 8.50 count 20"), output.all());
        assertEquals(sounds, output.told("Alice", "sound minecraft:entity.enderman.teleport 8.50 71.00 8.50"), output.all());
        assertTrue(output.told("Alice", text(MessageKey.TP_COMMAND_SUCCESS)), output.all());
    }
}
