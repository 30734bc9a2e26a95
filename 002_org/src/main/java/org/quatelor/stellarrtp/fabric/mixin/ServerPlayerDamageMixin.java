/*
 * Records, by player UUID, each damage hit on a server player that landed with a positive amount,
 * so the mod's danger state checker can track recent damage.
 */
package org.quatelor.stellarrtp.fabric.mixin;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;
import org.quatelor.stellarrtp.Stellarrtp;

@Mixin(ServerPlayer.class)
public abstract class ServerPlayerDamageMixin {
    /**
     * Injecting at RETURN makes the hurt result readable, so only hits the game accepted are
     * counted.
     */
    @Inject(method = "hurt(Lnet/minecraft/world/damagesource/DamageSource;F)Z", at = @At("RETURN"), remap = true)
    private void stellarrtp$recordSuccessfulDamage(DamageSource source, float amount, CallbackInfoReturnable<Boolean> callback) {
        if (callback.getReturnValueZ() && amount > 0.0F && Stellarrtp.context() != null) {
            // The double cast is needed because this mixin type is unrelated to ServerPlayer at
            // compile time, though it runs as one.
            Stellarrtp.context().dangerStateChecker().recordDamage(((ServerPlayer) (Object) this).getUUID());
        }
    }
}
