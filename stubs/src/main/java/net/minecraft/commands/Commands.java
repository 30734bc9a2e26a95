// Stand-in for the game's Commands: the server's command dispatcher, running typed commands and
// sending each player the part of the tree it may use.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundCommandsPacket;
import net.minecraft.server.level.ServerPlayer;

public class Commands {
    private static final ClientboundCommandsPacket.NodeInspector<CommandSourceStack> COMMAND_NODE_INSPECTOR =
            new ClientboundCommandsPacket.NodeInspector<>() {
            };

    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return this.dispatcher;
    }

    public void performPrefixedCommand(CommandSourceStack source, String command) {
        String withoutSlash = command.startsWith("/") ? command.substring(1) : command;
        this.performCommand(this.dispatcher.parse(withoutSlash, source), withoutSlash);
    }

    /**
     * Errors go back to the source, as a server reports them.
     */
    public void performCommand(ParseResults<CommandSourceStack> parse, String command) {
        CommandSourceStack source = parse.getContext().getSource();
        try {
            this.dispatcher.execute(parse);
        } catch (CommandSyntaxException exception) {
            source.sendFailure(Component.literal(exception.getMessage()));
        } catch (RuntimeException exception) {
            exception.printStackTrace();
            source.sendFailure(Component.literal("An unexpected error occurred trying to execute that command"));
        }
    }

    public void sendCommands(ServerPlayer player) {
        RootCommandNode<CommandSourceStack> root = new RootCommandNode<>();
        CommandSourceStack source = player.createCommandSourceStack();
        // Only top-level nodes are checked in this stub; the game filters the whole tree
        // recursively, dropping any deeper node the player may not use.
        for (CommandNode<CommandSourceStack> node : this.dispatcher.getRoot().getChildren()) {
            if (node.canUse(source)) {
                root.addChild(node);
            }
        }
        player.connection.send(new ClientboundCommandsPacket(root, COMMAND_NODE_INSPECTOR));
    }

    public enum CommandSelection {
        ALL,
        DEDICATED,
        INTEGRATED
    }
}
