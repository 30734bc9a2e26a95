package org.quatelor.stellarrtp;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.quatelor.stellarrtp.message.MessageKey;
import org.quatelor.stellarrtp.teleport.TeleportFailureReason;

/**
 * Runs the stand-in server in its own JVM on a game directory, as the README's start command
 * does, feeds it console lines and returns what it printed once it has stopped.
 */
public final class StandInServerProcess {
    private StandInServerProcess() {
    }

    public static Output run(String loader, Path gameDir, String... lines) throws IOException, InterruptedException {
        Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "standin.launch.Launcher", loader)
                .directory(gameDir.toFile())
                .redirectErrorStream(true)
                .start();
        try (Writer input = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8)) {
            for (String line : lines) {
                input.write(line + "\n");
            }
        }
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(process.waitFor(60, TimeUnit.SECONDS), output);
        return new Output(output);
    }

    /**
     * Settings written before the start; those left out keep their defaults.
     */
    public static void writeConfig(Path gameDir, String json) throws IOException {
        Files.createDirectories(gameDir.resolve("config"));
        Files.writeString(gameDir.resolve("config/stellarrtp.json"), json);
    }

    /**
     * A message's text as the mod words it.
     */
    public static String text(MessageKey key, Object... args) {
        return String.format(Locale.ROOT, key.defaultText(), args);
    }

    public static String text(TeleportFailureReason reason, Object... args) {
        return text(new org.quatelor.stellarrtp.message.MessageService().toFailureKey(reason), args);
    }

    public record Output(String all) {
        /**
         * What one player was shown, one line each, without the name.
         */
        public List<String> of(String player) {
            String prefix = "[" + player + "] ";
            return this.all.lines().filter(line -> line.startsWith(prefix)).map(line -> line.substring(prefix.length())).toList();
        }

        public boolean told(String player, String fragment) {
            return this.of(player).stream().anyMatch(line -> line.contains(fragment));
        }

        public long count(String player, String fragment) {
            return this.of(player).stream().filter(line -> line.contains(fragment)).count();
        }

        /**
         * The teleport particle line shows where the player stands: one block above its feet.
         */
        public boolean landedAt(String player, double x, double y, double z) {
            return this.told(player, String.format(Locale.ROOT, "particle minecraft:portal %.2f %.2f %.2f", x, y + 1.0D, z));
        }
    }
}
