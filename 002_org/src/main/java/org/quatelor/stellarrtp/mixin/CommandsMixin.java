/*
 * Mixin into Commands.sendCommands that edits the command tree just before it is packed into the
 * packet sent to a player. This lets the client's command list show the compatibility tp aliases.
 */
package org.quatelor.stellarrtp.mixin;

import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArgs;
import org.spongepowered.asm.mixin.injection.invoke.arg.Args;
import org.quatelor.stellarrtp.Stellarrtp;
import org.quatelor.stellarrtp.command.MapTpCompatCommands;
import org.quatelor.stellarrtp.util.PermissionUtil;

@Mixin(Commands.class)
public abstract class CommandsMixin {
    /**
     * Intercepts the arguments of the ClientboundCommandsPacket constructor call. remap=false
     * keeps the target names exactly as written.
     */
    @ModifyArgs(
            method = "sendCommands(Lnet/minecraft/server/level/ServerPlayer;)V",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/network/protocol/game/ClientboundCommandsPacket;<init>(Lcom/mojang/brigadier/tree/RootCommandNode;Lnet/minecraft/network/protocol/game/ClientboundCommandsPacket$NodeInspector;)V"),
            remap = false
    )
    private void stellarrtp$addNonOpTpToClientCommands(Args args, ServerPlayer player) {
        // Before the context exists the tree is sent unchanged. Otherwise the packet's root node,
        // args index 0, is handed over together with the feature flag and whether this player has
        // permission level 2.
        if (Stellarrtp.context() != null) {
            MapTpCompatCommands.addClientCommandAliases(
                    args.get(0),
                    Stellarrtp.context().config().nonOpTpCommandEnabled,
                    PermissionUtil.hasPermissionLevel(player, 2)
            );
        }
    }
}
