// Stand-in for the game's MinecraftServer: three flat levels, the players, the commands and the
// world's saved data. The stand-in host in standin.server runs it.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.SavedDataStorage;
import net.minecraft.world.phys.Vec3;

/**
 * Builds its three flat levels itself rather than loading a world, and its tickChildren only keeps
 * chunks around players loaded, where the game's ticks every level and connection.
 */
public class MinecraftServer implements CommandSource {
    private final Path worldPath;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final Commands commands = new Commands();
    private final SavedDataStorage dataStorage;

    public MinecraftServer(Path worldPath) {
        this.worldPath = worldPath.toAbsolutePath();
        for (ResourceKey<Level> key : new ResourceKey[] {Level.OVERWORLD, Level.NETHER, Level.END}) {
            this.levels.put(key, new ServerLevel(this, key));
        }
        this.dataStorage = new SavedDataStorage(this.worldPath.resolve("data"));
    }

    public ServerLevel getLevel(ResourceKey<Level> key) {
        return this.levels.get(key);
    }

    public ServerLevel overworld() {
        return this.levels.get(Level.OVERWORLD);
    }

    public PlayerList getPlayerList() {
        return this.playerList;
    }

    public Commands getCommands() {
        return this.commands;
    }

    public SavedDataStorage getDataStorage() {
        return this.dataStorage;
    }

    public Path getWorldPath(LevelResource resource) {
        return this.worldPath.resolve(resource.id()).normalize();
    }

    /**
     * The console: every permission, at the overworld spawn.
     */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, new Vec3(0.5D, ServerLevel.GROUND_TOP + 1, 0.5D), 0.0F, 0.0F, 4, this, null);
    }

    @Override
    public void sendSystemMessage(Component message) {
        // Printed to standard output; the game's server writes it to its log.
        System.out.println("[Server] " + message);
    }

    /**
     * Chunks near each player stay loaded.
     */
    public void tickChildren() {
        for (ServerPlayer player : this.playerList.getPlayers()) {
            player.level().loadChunksAround(player.position());
        }
    }
}
