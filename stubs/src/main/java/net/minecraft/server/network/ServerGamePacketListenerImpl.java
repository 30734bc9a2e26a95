// Stand-in for the game's ServerGamePacketListenerImpl: a player's connection. Commands the player
// types are parsed and run here; what the client is sent is printed, one line each, under the
// player's name.
package net.minecraft.server.network;

import com.mojang.brigadier.ParseResults;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.protocol.game.ClientboundCommandsPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public ServerPlayer player;

    private final MinecraftServer server;
    private List<String> clientCommandNames = List.of();

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
    }

    public void handleChatCommand(String command) {
        ParseResults<CommandSourceStack> parse = this.parseCommand(command);
        this.server.getCommands().performCommand(parse, command);
    }

    private ParseResults<CommandSourceStack> parseCommand(String command) {
        return this.server.getCommands().getDispatcher().parse(command, this.player.createCommandSourceStack());
    }

    public void handleCustomCommandSuggestions(String partialCommand) {
        ParseResults<CommandSourceStack> parse = this.server.getCommands().getDispatcher().parse(partialCommand,
                this.player.createCommandSourceStack());
        List<String> suggestions = this.server.getCommands().getDispatcher().getCompletionSuggestions(parse).join().getList();
        this.show("completions: " + String.join(" ", suggestions));
    }

    public void send(ClientboundCommandsPacket packet) {
        this.clientCommandNames = packet.getRoot().getChildren().stream().map(node -> node.getName()).sorted().toList();
    }

    /**
     * The root command names the client was last sent.
     */
    public List<String> clientCommandNames() {
        return this.clientCommandNames;
    }

    public void show(String line) {
        System.out.println("[" + this.player.getGameProfile().name() + "] " + line);
    }
}
