// Stand-in for the game's PlayerList: the players online.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Keeps players in a plain list; joining and leaving save nothing and broadcast nothing to other
 * players.
 */
public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public List<ServerPlayer> getPlayers() {
        return this.players;
    }

    public ServerPlayer getPlayer(UUID playerId) {
        for (ServerPlayer player : this.players) {
            if (player.getUUID().equals(playerId)) {
                return player;
            }
        }
        return null;
    }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer player : this.players) {
            if (player.getGameProfile().name().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    public void placeNewPlayer(ServerPlayer player) {
        this.players.add(player);
        player.level().loadChunksAround(player.position());
        this.server.getCommands().sendCommands(player);
    }

    public void remove(ServerPlayer player) {
        this.players.remove(player);
        player.setRemoved();
    }
}
