/*
 * Plays teleport effects around a server player: portal particles and an enderman teleport sound.
 * Each is gated by its own flag in a config fetched from the supplier on every call, so config
 * changes apply without rebuilding the service.
 */
package org.quatelor.stellarrtp.effect;

import java.util.Objects;
import java.util.function.Supplier;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

import org.quatelor.stellarrtp.config.StellarRtpConfig;

public final class EffectService {
    private final Supplier<StellarRtpConfig> configSupplier;

    public EffectService(Supplier<StellarRtpConfig> configSupplier) {
        this.configSupplier = Objects.requireNonNull(configSupplier, "configSupplier");
    }

    public void playTeleportEffects(ServerPlayer player) {
        StellarRtpConfig config = this.configSupplier.get();
        // A null config, or both flags off, returns before the player's level or position is read.
        if (config == null || (!config.particlesEnabled && !config.soundsEnabled)) {
            return;
        }
        ServerLevel level = player.level();
        double x = player.getX();
        // Effects are centred one block above the player's Y position rather than at the feet.
        double y = player.getY() + 1.0;
        double z = player.getZ();
        if (config.particlesEnabled) {
            level.sendParticles(ParticleTypes.PORTAL, x, y, z, 20, 0.35, 0.55, 0.35, 0.02);
        }
        if (config.soundsEnabled) {
            // Passing null as the player makes the sound reach every nearby listener, including
            // the teleported player.
            level.playSound(null, x, y, z, SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 0.7f, 1.0f);
        }
    }
}
