package org.quatelor.stellarrtp;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.quatelor.stellarrtp.message.MessageKey;
import org.quatelor.stellarrtp.message.MessageService;
import org.quatelor.stellarrtp.teleport.TeleportFailureReason;

/**
 * Runs the stand-in server in its own JVM on a game directory, as the README's start command
 * does, feeds it console lines and collects what it prints.
 */
public final class StandInServerProcess implements AutoCloseable {
    private static final Pattern PARTICLE = Pattern.compile("particle minecraft:portal (\\S+) (\\S+) (\\S+)");

    private final Process process;
    private final Writer input;
    private final StringBuffer output = new StringBuffer();
    private final Thread outputReader;

    private StandInServerProcess(String loader, Path gameDir) throws IOException {
        this.process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "standin.launch.Launcher", loader)
                .directory(gameDir.toFile())
                .redirectErrorStream(true)
                .start();
        this.input = new OutputStreamWriter(this.process.getOutputStream(), StandardCharsets.UTF_8);
        this.outputReader = new Thread(() -> {
            try (InputStream stream = this.process.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int read = stream.read(buffer); read >= 0; read = stream.read(buffer)) {
                    this.output.append(new String(buffer, 0, read, StandardCharsets.UTF_8));
                }
            } catch (IOException ignored) {
                // The process is gone; what it printed is kept.
            }
        });
        this.outputReader.start();
    }

    public static StandInServerProcess start(String loader, Path gameDir) throws IOException {
        return new StandInServerProcess(loader, gameDir);
    }

    /**
     * Starts the server, feeds it every line, then ends the input, which stops it.
     */
    public static Output run(String loader, Path gameDir, String... lines) throws IOException, InterruptedException {
        try (StandInServerProcess server = start(loader, gameDir)) {
            server.send(lines);
            return server.finish();
        }
    }

    public void send(String... lines) throws IOException {
        for (String line : lines) {
            this.input.write(line + "\n");
        }
        this.input.flush();
    }

    public void awaitOutput(String fragment) throws InterruptedException {
        for (int tries = 0; tries < 600; tries++) {
            if (this.output.indexOf(fragment) >= 0) {
                return;
            }
            Thread.sleep(50);
        }
        fail("The server never printed '" + fragment + "':\n" + this.output);
    }

    public Output finish() throws IOException, InterruptedException {
        this.input.close();
        assertTrue(this.process.waitFor(120, TimeUnit.SECONDS), this.output.toString());
        this.outputReader.join();
        return new Output(this.output.toString());
    }

    @Override
    public void close() {
        this.process.destroyForcibly();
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
        return text(new MessageService().toFailureKey(reason), args);
    }

    /**
     * A message's text up to its first argument, for messages whose arguments vary.
     */
    public static String startOf(TeleportFailureReason reason) {
        String template = new MessageService().toFailureKey(reason).defaultText();
        return template.substring(0, template.indexOf("%s"));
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

        /**
         * Where the player's last teleport put it, from the particles it was shown.
         */
        public double[] lastLanding(String player) {
            double[] landing = null;
            for (String line : this.of(player)) {
                Matcher matcher = PARTICLE.matcher(line);
                if (matcher.find()) {
                    landing = new double[] {Double.parseDouble(matcher.group(1)), Double.parseDouble(matcher.group(2)) - 1.0D,
                            Double.parseDouble(matcher.group(3))};
                }
            }
            assertTrue(landing != null, this.all);
            return landing;
        }
    }
}
