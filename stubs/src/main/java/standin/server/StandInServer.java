// Stand-in dedicated server: the host that loads the mod through a loader's entry point, ticks 20
// times a second and runs console lines from standard input between ticks (see README).
package standin.server;

import com.mojang.authlib.GameProfile;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.block.Block;

public final class StandInServer {
    private static final long TICK_NANOS = TimeUnit.MILLISECONDS.toNanos(50);
    private static final String END_OF_INPUT = "\0";
    private static final Pattern TYPED_COMMAND = Pattern.compile("([A-Za-z0-9_]+):\\s(.*)");

    private final MinecraftServer server;
    private final LoaderHost host;
    private final BlockingQueue<String> consoleLines = new LinkedBlockingQueue<>();
    private long waitUntilNanos;
    private boolean running = true;

    private StandInServer(MinecraftServer server, LoaderHost host) {
        this.server = server;
        this.host = host;
    }

    public static void run(String loader) throws Exception {
        LoaderHost host = switch (loader) {
            case "fabric" -> new FabricHost();
            case "forge" -> new ForgeHost();
            default -> new NeoForgeHost();
        };
        host.loadMods();
        MinecraftServer server = new MinecraftServer(Path.of("world"));
        host.registerCommands(server.getCommands().getDispatcher());
        System.out.println("[Server] Done: the " + loader + " server is running");
        new StandInServer(server, host).loop();
    }

    private void loop() throws InterruptedException {
        Thread reader = new Thread(() -> {
            try (BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line = input.readLine(); line != null; line = input.readLine()) {
                    this.consoleLines.put(line);
                }
            } catch (Exception ignored) {
                // A closed console ends the input like its end does.
            }
            // End of console input stops the server here, whereas the game's dedicated server
            // keeps running after its console closes.
            this.consoleLines.add(END_OF_INPUT);
        }, "console");
        reader.setDaemon(true);
        reader.start();

        long nextTick = System.nanoTime();
        while (this.running) {
            while (this.running && System.nanoTime() >= this.waitUntilNanos && !this.consoleLines.isEmpty()) {
                this.handle(this.consoleLines.take());
            }
            if (!this.running) {
                break;
            }
            this.host.startTick(this.server);
            this.server.tickChildren();
            this.host.endTick(this.server);
            // Missed ticks are all run back to back, whereas the game skips ticks once it falls
            // about two seconds behind.
            nextTick += TICK_NANOS;
            long sleep = nextTick - System.nanoTime();
            if (sleep > 0) {
                TimeUnit.NANOSECONDS.sleep(sleep);
            }
        }
        this.host.stopping(this.server);
        // Only the data storage is saved, whereas the game also saves players and levels when it
        // stops.
        this.server.getDataStorage().saveAll();
        System.out.println("[Server] Stopped");
    }

    private void handle(String line) {
        String trimmed = line.trim();
        if (line.equals(END_OF_INPUT) || trimmed.equals("stop")) {
            this.running = false;
            return;
        }
        if (trimmed.isEmpty()) {
            return;
        }
        String[] words = trimmed.split("\\s+");
        try {
            switch (words[0]) {
                case "join" -> this.join(words[1], words.length > 2 && words[2].equals("op"));
                case "complete" -> {
                    // A trailing space is part of what was typed: it asks for the next argument.
                    String[] typed = line.stripLeading().substring("complete".length()).split(":", 2);
                    this.player(typed[0].trim()).connection.handleCustomCommandSuggestions(stripSlash(typed[1].stripLeading()));
                }
                case "tree" -> {
                    ServerGamePacketListenerImpl connection = this.player(words[1]).connection;
                    connection.show("tree: " + String.join(" ", connection.clientCommandNames()));
                }
                case "move" -> this.move(this.player(words[1]), words);
                case "hurt" -> this.damage(this.player(words[1]), new DamageSource("generic", null), Float.parseFloat(words[2]));
                case "attack" -> {
                    ServerPlayer attacker = this.player(words[1]);
                    ServerPlayer target = this.player(words[2]);
                    if (this.host.attack(attacker, target)) {
                        this.damage(target, new DamageSource("player", attacker), 1.0F);
                    }
                }
                case "kill" -> {
                    ServerPlayer player = this.player(words[1]);
                    // Sets health to 0 without dealing damage, so no loader damage event fires,
                    // unlike the game's kill, which hurts the entity.
                    player.setHealth(0.0F);
                    this.die(player, new DamageSource("generic_kill", null));
                }
                case "setblock" -> this.setBlock(words);
                case "leave" -> {
                    ServerPlayer player = this.player(words[1]);
                    this.host.disconnect(player);
                    this.server.getPlayerList().remove(player);
                    System.out.println("[Server] " + words[1] + " left the game");
                }
                case "wait" -> this.waitUntilNanos = System.nanoTime() + (long) (Double.parseDouble(words[1]) * 1_000_000_000L);
                default -> this.typedOrConsoleCommand(trimmed);
            }
        } catch (IllegalArgumentException | IndexOutOfBoundsException exception) {
            System.out.println("[Server] Cannot run '" + trimmed + "': " + exception.getMessage());
        }
    }

    /**
     * "NAME: COMMAND" is that player typing /COMMAND; anything else is a console command.
     */
    private void typedOrConsoleCommand(String line) {
        Matcher typed = TYPED_COMMAND.matcher(line);
        if (typed.matches()) {
            this.player(typed.group(1)).connection.handleChatCommand(stripSlash(typed.group(2).trim()));
            return;
        }
        this.server.getCommands().performPrefixedCommand(this.server.createCommandSourceStack(), line);
    }

    private void join(String name, boolean operator) {
        if (this.server.getPlayerList().getPlayerByName(name) != null) {
            throw new IllegalArgumentException(name + " is already online");
        }
        // Offline-mode ids, so a player keeps its id from one start to the next.
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerPlayer player = new ServerPlayer(this.server, this.server.overworld(), new GameProfile(id, name), operator ? 4 : 0);
        moveToSpawn(player, this.server);
        player.connection = new ServerGamePacketListenerImpl(this.server, player);
        this.server.getPlayerList().placeNewPlayer(player);
        System.out.println("[Server] " + name + " joined the game");
    }

    private void move(ServerPlayer player, String[] words) {
        if (words.length > 5) {
            Identifier levelId = Identifier.tryParse(words[5]);
            ServerLevel level = levelId == null ? null : this.server.getLevel(ResourceKey.create(Registries.DIMENSION, levelId));
            if (level == null) {
                throw new IllegalArgumentException("no level " + words[5]);
            }
            player.setLevel(level);
        }
        player.setPos(Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]));
        player.level().loadChunksAround(player.position());
    }

    private void damage(ServerPlayer player, DamageSource source, float amount) {
        this.host.hurt(player, source, amount);
        if (player.getHealth() <= 0.0F) {
            this.die(player, source);
        }
    }

    /**
     * The death event comes while the player still stands where it died; then it respawns.
     */
    private void die(ServerPlayer player, DamageSource source) {
        System.out.println("[Server] " + player.getGameProfile().name() + " died");
        this.host.death(player, source);
        // The same player object respawns at once with full health, whereas the game replaces the
        // ServerPlayer with a new one on respawn.
        player.setHealth(player.getMaxHealth());
        moveToSpawn(player, this.server);
    }

    private void setBlock(String[] words) {
        Identifier blockId = Identifier.tryParse(words[4]);
        Block block = blockId == null ? null : BuiltInRegistries.BLOCK.getValue(blockId);
        if (block == null) {
            throw new IllegalArgumentException("no block " + words[4]);
        }
        BlockPos pos = new BlockPos(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3]));
        this.server.overworld().setBlock(pos, block.defaultBlockState());
    }

    private ServerPlayer player(String name) {
        ServerPlayer player = this.server.getPlayerList().getPlayerByName(name);
        if (player == null) {
            throw new IllegalArgumentException("no player " + name + " is online");
        }
        return player;
    }

    private static void moveToSpawn(ServerPlayer player, MinecraftServer server) {
        player.setLevel(server.overworld());
        BlockPos spawn = server.overworld().getRespawnData().pos();
        // Always the center of the spawn block, whereas the game spreads new and respawning
        // players across a spawn radius.
        player.setPos(spawn.getX() + 0.5D, spawn.getY(), spawn.getZ() + 0.5D);
    }

    private static String stripSlash(String command) {
        return command.startsWith("/") ? command.substring(1) : command;
    }
}
