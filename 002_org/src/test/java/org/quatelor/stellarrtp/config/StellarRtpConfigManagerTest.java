/*
 * Loads configs from a temporary folder through StellarRtpConfigManager and checks the defaults,
 * the clamping of out-of-range values, how the old backConsumeOnUse key maps to backMode, and
 * recovery from malformed JSON. Each load is also checked against the file the manager writes
 * back.
 */
package org.quatelor.stellarrtp.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.quatelor.stellarrtp.back.BackUseMode;

class StellarRtpConfigManagerTest {
    @TempDir
    Path folder;

    /**
     * A null json leaves the file absent, as on a first start; each call builds a fresh manager
     * and reloads it, so only the file on disk carries over between loads.
     */
    private StellarRtpConfig load(String json) throws IOException {
        Path file = this.folder.resolve("config/stellarrtp.json");
        if (json != null) {
            Files.createDirectories(file.getParent());
            Files.writeString(file, json);
        }
        StellarRtpConfigManager manager = new StellarRtpConfigManager(file);
        manager.reload();
        return manager.config();
    }

    private JsonObject written() throws IOException {
        return JsonParser.parseString(Files.readString(this.folder.resolve("config/stellarrtp.json"))).getAsJsonObject();
    }

    @Test
    void firstLoadWritesEveryDefault() throws IOException {
        StellarRtpConfig config = this.load(null);

        assertEquals(3, config.teleportCountdownSeconds);
        assertEquals(BackUseMode.SWAP, config.backMode);
        assertEquals(4096, this.written().get("tprRadius").getAsInt());
        // One written key per public field of StellarRtpConfig, so every public field reaches the
        // file.
        assertEquals(StellarRtpConfig.class.getFields().length, this.written().size());
    }

    @Test
    void sanitizeClampsValuesAndTheFileIsRewritten() throws IOException {
        StellarRtpConfig config = this.load("{\"tprRadius\": 100, \"tprMinRadius\": 256, \"tprMaxAttempts\": 500,"
                + " \"tprAttemptsPerTick\": 0, \"homeCooldownSeconds\": -4, \"teleportMovementThreshold\": 9.0,"
                + " \"tprDimension\": null}");

        // tprMinRadius 256 is cut down to the radius of 100; 500 attempts fall to 128, 0 per tick
        // rises to 1, a negative cooldown becomes 0, a 9.0 movement threshold drops to 5.0 and a
        // null dimension becomes an empty string. The file then holds the clamped minimum radius.
        assertEquals(100, config.tprMinRadius);
        assertEquals(128, config.tprMaxAttempts);
        assertEquals(1, config.tprAttemptsPerTick);
        assertEquals(0, config.homeCooldownSeconds);
        assertEquals(5.0D, config.teleportMovementThreshold);
        assertEquals("", config.tprDimension);
        assertEquals(100, this.written().get("tprMinRadius").getAsInt());
    }

    @Test
    void backModeComesFromTheOldBackConsumeOnUseKeyUnlessGiven() throws IOException {
        // The old boolean maps true to CONSUME and false to KEEP; an explicit backMode, read with
        // spaces trimmed and in lower case, wins over it, and an unknown value falls back to SWAP,
        // which is what the file then stores.
        assertEquals(BackUseMode.CONSUME, this.load("{\"backConsumeOnUse\": true}").backMode);
        assertEquals(BackUseMode.KEEP, this.load("{\"backConsumeOnUse\": false}").backMode);
        assertEquals(BackUseMode.KEEP, this.load("{\"backMode\": \" keep \", \"backConsumeOnUse\": true}").backMode);
        assertEquals(BackUseMode.SWAP, this.load("{\"backMode\": \"sideways\"}").backMode);
        assertEquals("SWAP", this.written().get("backMode").getAsString());
    }

    @Test
    void aBrokenFileFallsBackToDefaults() throws IOException {
        // The truncated JSON cannot be parsed, so the 7 is lost: the default of 60 is used and
        // written back in place of the broken file.
        StellarRtpConfig config = this.load("{\"homeCooldownSeconds\": 7,");

        assertEquals(60, config.homeCooldownSeconds);
        assertTrue(this.written().has("homeCooldownSeconds"));
        assertEquals(60, this.written().get("homeCooldownSeconds").getAsInt());
    }
}
