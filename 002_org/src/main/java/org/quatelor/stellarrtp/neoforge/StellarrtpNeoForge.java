/*
 * Mod entry point that initialises the shared context from the config directory and connects
 * NeoForge game events to it. Commands, the post-tick hook, server stopping and logout are
 * forwarded directly. Death, damage and attack events are filtered to ServerPlayer before they
 * reach the context or its danger-state checker.
 */
package org.quatelor.stellarrtp.neoforge;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.quatelor.stellarrtp.StellarRtpContext;
import org.quatelor.stellarrtp.Stellarrtp;
import org.quatelor.stellarrtp.command.CommandRegistrar;

@Mod("stellarrtp")
public final class StellarrtpNeoForge {
    public StellarrtpNeoForge() {
        // init must run before context() is read. The single context instance is then captured by
        // every listener below.
        Stellarrtp.init(FMLPaths.CONFIGDIR.get());
        StellarRtpContext context = Stellarrtp.context();

        // Commands are registered on each RegisterCommandsEvent, so they are added again whenever
        // the dispatcher is rebuilt.
        NeoForge.EVENT_BUS.addListener((RegisterCommandsEvent event) ->
                CommandRegistrar.register(event.getDispatcher(), context));
        NeoForge.EVENT_BUS.addListener((ServerTickEvent.Post event) -> context.onServerTick(event.getServer()));
        NeoForge.EVENT_BUS.addListener((ServerStoppingEvent event) -> context.onServerStopping(event.getServer()));
        NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedOutEvent event) -> {
            if (event.getEntity() instanceof ServerPlayer player) {
                context.onPlayerQuit(player);
            }
        });
        // LOWEST priority makes this listener run after the others. Because it is registered
        // without receiving cancelled events, a death that an earlier listener cancels never
        // reaches onPlayerDeath.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, (LivingDeathEvent event) -> {
            if (event.getEntity() instanceof ServerPlayer player) {
                context.onPlayerDeath(player);
            }
        });
        NeoForge.EVENT_BUS.addListener((LivingDamageEvent.Post event) -> {
            // Only damage actually inflicted counts, so a fully blocked hit dealing 0.0 is not
            // recorded.
            if (event.getEntity() instanceof ServerPlayer player && event.getInflictedDamage() > 0.0F) {
                context.dangerStateChecker().recordDamage(player.getUUID());
            }
        });
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, (AttackEntityEvent event) -> {
            // Spectators are excluded, and like the death handler this runs at LOWEST priority and
            // skips cancelled attacks.
            if (event.getEntity() instanceof ServerPlayer player && !player.isSpectator()) {
                context.dangerStateChecker().recordAttack(player.getUUID());
            }
        });
    }
}
