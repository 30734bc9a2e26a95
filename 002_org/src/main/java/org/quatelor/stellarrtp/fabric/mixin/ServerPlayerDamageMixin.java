package org.quatelor.stellarrtp.fabric.mixin;

import net.minecraft.class_1282;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;
import org.quatelor.stellarrtp.Stellarrtp;

@Mixin(class_3222.class)
public abstract class ServerPlayerDamageMixin {
    /**
     * Runs at RETURN so the result is known. Only hits the method reported as applied, with a
     * positive amount, are recorded. The context is checked because it may not exist yet.
     */
    @Inject(method = "method_5643(Lnet/minecraft/class_1282;F)Z", at = @At("RETURN"), remap = true)
    private void stellarrtp$recordSuccessfulDamage(class_1282 source, float amount, CallbackInfoReturnable<Boolean> callback) {
        if (callback.getReturnValueZ() && amount > 0.0F && Stellarrtp.context() != null) {
            Stellarrtp.context().dangerStateChecker().recordDamage(((class_3222) (Object) this).method_5667());
        }
    }
}
