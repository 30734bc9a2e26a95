// Stand-in for the game's CommandSourceStack: who runs a command, from where, and with what permission.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack {
    private final CommandSource source;
    private final Vec3 position;
    private final float yRot;
    private final float xRot;
    private final int permissionLevel;
    private final MinecraftServer server;
    private final Entity entity;

    public CommandSourceStack(CommandSource source, Vec3 position, float yRot, float xRot, int permissionLevel,
                              MinecraftServer server, Entity entity) {
        this.source = source;
        this.position = position;
        this.yRot = yRot;
        this.xRot = xRot;
        this.permissionLevel = permissionLevel;
        this.server = server;
        this.entity = entity;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (this.entity instanceof ServerPlayer player) {
            return player;
        }
        throw new CommandSyntaxException("A player is required to run this command here");
    }

    public MinecraftServer getServer() {
        return this.server;
    }

    public Entity getEntity() {
        return this.entity;
    }

    public Vec3 getPosition() {
        return this.position;
    }

    public float getYRot() {
        return this.yRot;
    }

    public float getXRot() {
        return this.xRot;
    }

    public boolean hasPermission(int level) {
        return this.permissionLevel >= level;
    }

    /**
     * This stub ignores broadcastToAdmins and always sends; the game checks whether the source
     * accepts success output and, when the flag is true, also tells operators.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        this.source.sendSystemMessage(message.get());
    }

    public void sendFailure(Component message) {
        this.source.sendSystemMessage(message);
    }
}
