/*
 * Loads the JSON config file into StellarRtpConfig with Gson, converts older back-mode keys,
 * sanitizes the result and writes it back, so the file always ends up holding the effective
 * values. Before reload() runs, config() returns an unsanitized instance with the field defaults.
 * A missing file, unreadable file or unparseable file is replaced on disk by sanitized defaults.
 */
package org.quatelor.stellarrtp.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.quatelor.stellarrtp.back.BackUseMode;

public final class StellarRtpConfigManager {
    private static final Logger LOGGER = Logger.getLogger(StellarRtpConfigManager.class.getName());
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private final Path configFilePath;
    private StellarRtpConfig config = new StellarRtpConfig();

    public StellarRtpConfigManager(Path configFilePath) {
        this.configFilePath = configFilePath;
    }

    public StellarRtpConfig config() {
        return config;
    }

    /**
     * The parent directory is created first so that writeConfig can succeed when the file is
     * missing. On every path, this.config is assigned before writeConfig, because writeConfig
     * serializes that field.
     */
    public void reload() {
        ensureConfigDirectoryExists();

        if (Files.notExists(configFilePath)) {
            this.config = defaultConfig();
            this.writeConfig();
            return;
        }

        try (BufferedReader reader = Files.newBufferedReader(configFilePath, StandardCharsets.UTF_8)) {
            JsonObject rawConfig = JsonParser.parseReader(reader).getAsJsonObject();
            // Gson builds the object through its no-argument constructor, so keys absent from the
            // JSON keep their field defaults.
            StellarRtpConfig loaded = GSON.fromJson(rawConfig, StellarRtpConfig.class);
            if (loaded == null) {
                throw new IOException("Configuration file was empty.");
            }

            // backMode is resolved from the raw JSON before sanitize, which then only has to cover
            // the null case.
            this.migrateBackMode(rawConfig, loaded);
            loaded.sanitize();
            this.config = loaded;
            this.writeConfig();
        } catch (Exception exception) {
            LOGGER.log(Level.WARNING, "Failed to load config file " + this.configFilePath + ", using defaults.", exception);
            this.config = defaultConfig();
            this.writeConfig();
        }
    }

    /**
     * An explicit backMode key wins, and its case and surrounding spaces are ignored, so " keep "
     * gives KEEP. If the key is absent, the older boolean key maps true to CONSUME and false to
     * KEEP. If neither key exists, the value Gson produced is kept.
     */
    private void migrateBackMode(JsonObject rawConfig, StellarRtpConfig loaded) {
        if (rawConfig.has("backMode")) {
            try {
                loaded.backMode = BackUseMode.valueOf(rawConfig.get("backMode").getAsString().trim().toUpperCase(Locale.ROOT));
            } catch (RuntimeException ignored) {
                loaded.backMode = BackUseMode.SWAP;
            }
            return;
        }

        if (rawConfig.has("backConsumeOnUse")) {
            loaded.backMode = rawConfig.get("backConsumeOnUse").getAsBoolean() ? BackUseMode.CONSUME : BackUseMode.KEEP;
        }
    }

    private StellarRtpConfig defaultConfig() {
        StellarRtpConfig defaults = new StellarRtpConfig();
        defaults.sanitize();
        return defaults;
    }

    /**
     * Write failures are only logged, so the in-memory config stays in use even when the file is
     * not updated.
     */
    private void writeConfig() {
        try (BufferedWriter writer = Files.newBufferedWriter(configFilePath, StandardCharsets.UTF_8)) {
            GSON.toJson(this.config, writer);
        } catch (IOException exception) {
            LOGGER.log(Level.WARNING, "Failed to write config file " + this.configFilePath + ".", exception);
        }
    }

    private void ensureConfigDirectoryExists() {
        Path parent = this.configFilePath.getParent();
        // A bare file name has no parent, so there is nothing to create.
        if (parent == null) {
            return;
        }

        try {
            Files.createDirectories(parent);
        } catch (IOException exception) {
            LOGGER.log(Level.WARNING, "Failed to create config directory " + parent + ".", exception);
        }
    }
}
