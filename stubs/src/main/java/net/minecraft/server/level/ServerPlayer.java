// Stand-in for the game's ServerPlayer: a connected player with a permission level; what it is
// sent is printed by its connection.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import java.util.Set;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Relative;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player implements CommandSource {
    public ServerGamePacketListenerImpl connection;

    private final MinecraftServer server;
    private final int permissionLevel;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile gameProfile, int permissionLevel) {
        super(level, gameProfile);
        this.server = server;
        this.permissionLevel = permissionLevel;
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) super.level();
    }

    public boolean hasPermissions(int level) {
        return this.permissionLevel >= level;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, this.position(), this.getYRot(), this.getXRot(), this.permissionLevel,
                this.server, this);
    }

    @Override
    public void sendSystemMessage(Component message) {
        this.connection.show("chat: " + message);
    }

    public void sendOverlayMessage(Component message) {
        this.connection.show("actionbar: " + message);
    }

    /**
     * Moves the player at once, to another level too; the stand-in takes every value as absolute.
     */
    public boolean teleportTo(ServerLevel level, double x, double y, double z, Set<Relative> relatives, float yRot, float xRot,
                              boolean setCamera) {
        this.setLevel(level);
        this.setPos(x, y, z);
        this.setRot(yRot, xRot);
        level.loadChunksAround(this.position());
        return true;
    }

    /**
     * Whether damage was applied: only a living player takes a positive amount.
     */
    public boolean hurt(DamageSource source, float amount) {
        if (!this.isAlive() || amount <= 0.0F) {
            return false;
        }
        this.setHealth(this.getHealth() - amount);
        return true;
    }
}
