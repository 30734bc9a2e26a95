package org.quatelor.stellarrtp.effect;

import java.util.Objects;
import java.util.function.Supplier;

import net.minecraft.class_2398;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

import org.quatelor.stellarrtp.config.StellarRtpConfig;

/**
 * Plays the teleport particle and sound at the player, reading the config fresh on every call so a
 * reload takes effect at once.
 */
public final class EffectService {
    private final Supplier<StellarRtpConfig> configSupplier;

    public EffectService(Supplier<StellarRtpConfig> configSupplier) {
        this.configSupplier = Objects.requireNonNull(configSupplier, "configSupplier");
    }

    public void playTeleportEffects(class_3222 player) {
        StellarRtpConfig config = this.configSupplier.get();
        // A null config or both toggles off means nothing to play, so the player's level and
        // position are never read.
        if (config == null || (!config.particlesEnabled && !config.soundsEnabled)) {
            return;
        }
        class_3218 level = player.method_14220();
        double x = player.method_23317();
        // Effects are centred one block above the feet.
        double y = player.method_23318() + 1.0;
        double z = player.method_23321();
        if (config.particlesEnabled) {
            level.method_14199(class_2398.field_11214, x, y, z, 20, 0.35, 0.55, 0.35, 0.02);
        }
        if (config.soundsEnabled) {
            level.method_43128(null, x, y, z, class_3417.field_14879, class_3419.field_15248, 0.7f, 1.0f);
        }
    }
}
