/*
 * Rewrites the raw command string at the start of parseCommand for players below permission level
 * 2, so that a vanilla tp root can be redirected when the non-op tp feature is enabled. When a
 * rewrite comes from vanilla tp, the player's UUID is marked in TpCompatRewriteState. When the
 * feature is off or the context is missing, that mark is cleared instead.
 */
package org.quatelor.stellarrtp.mixin;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.quatelor.stellarrtp.Stellarrtp;
import org.quatelor.stellarrtp.command.TpCompatCommandRewrite;
import org.quatelor.stellarrtp.command.TpCompatRewriteState;
import org.quatelor.stellarrtp.util.PermissionUtil;

@Mixin(ServerGamePacketListenerImpl.class)
public abstract class ServerGamePacketListenerImplMixin {
    @Shadow
    public ServerPlayer player;

    /**
     * argsOnly with HEAD replaces the command string parameter before any parsing reads it.
     */
    @ModifyVariable(
            method = "parseCommand(Ljava/lang/String;)Lcom/mojang/brigadier/ParseResults;",
            at = @At("HEAD"),
            argsOnly = true
    )
    private String stellarrtp$rewriteCompatTpRootForNonOp(String commandInput) {
        if (commandInput == null || commandInput.isBlank() || this.player == null) {
            return commandInput;
        }

        // Players with level 2 keep vanilla tp untouched.
        if (PermissionUtil.hasPermissionLevel(player, 2)) {
            return commandInput;
        }

        if (Stellarrtp.context() == null || !Stellarrtp.context().config().nonOpTpCommandEnabled) {
            // Clears any pending mark left from when the feature was on, so stale state does not
            // carry over.
            TpCompatRewriteState.clear(player.getUUID());
            return commandInput;
        }

        TpCompatCommandRewrite.RewriteResult rewriteResult =
                TpCompatCommandRewrite.rewriteIfVanillaTpRootDetailed(commandInput);

        // The pending mark is set only when the rewrite actually came from a vanilla tp root, but
        // the possibly rewritten command is returned in every case.
        if (rewriteResult.rewrittenFromVanillaTp()) {
            TpCompatRewriteState.markMapCompatDefaultUnsafePending(player.getUUID());
        }

        return rewriteResult.command();
    }
}
