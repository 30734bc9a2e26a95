/*
 * Forge entry point for the mod: it initialises the shared Stellarrtp state from Forge's config
 * directory, then hooks Forge event-bus events onto that context. Command registration,
 * end-of-tick updates, server shutdown, logout and death are forwarded directly, while hurt and
 * attack events feed the context's danger-state checker keyed by player UUID.
 */
package org.quatelor.stellarrtp.forge;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLPaths;

import org.quatelor.stellarrtp.StellarRtpContext;
import org.quatelor.stellarrtp.Stellarrtp;
import org.quatelor.stellarrtp.command.CommandRegistrar;

@Mod("stellarrtp")
public final class StellarrtpForge {
    public StellarrtpForge() {
        // Init runs before context() is read, and the single context captured here is shared by
        // every listener lambda below.
        Stellarrtp.init(FMLPaths.CONFIGDIR.get());
        StellarRtpContext context = Stellarrtp.context();

        MinecraftForge.EVENT_BUS.addListener((RegisterCommandsEvent event) ->
                CommandRegistrar.register(event.getDispatcher(), context));
        MinecraftForge.EVENT_BUS.addListener((TickEvent.ServerTickEvent event) -> {
            // ServerTickEvent fires in both START and END phases, so this filter makes
            // onServerTick run once per tick, after the server's own tick work.
            if (event.phase == TickEvent.Phase.END) {
                context.onServerTick(event.getServer());
            }
        });
        MinecraftForge.EVENT_BUS.addListener((ServerStoppingEvent event) ->
                context.onServerStopping(event.getServer()));
        MinecraftForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedOutEvent event) -> {
            if (event.getEntity() instanceof ServerPlayer player) {
                context.onPlayerQuit(player);
            }
        });
        // LOWEST priority lets other listeners run first; this overload does not receive cancelled
        // events, so a death cancelled earlier is never reported.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, (LivingDeathEvent event) -> {
            if (event.getEntity() instanceof ServerPlayer player) {
                context.onPlayerDeath(player);
            }
        });
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, (LivingHurtEvent event) -> {
            // At LOWEST priority the amount already reflects earlier listeners' changes; a hit
            // reduced to 0 is not recorded as damage.
            if (event.getEntity() instanceof ServerPlayer player
                    && event.getAmount() > 0.0F) {
                context.dangerStateChecker().recordDamage(player.getUUID());
            }
        });
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, (AttackEntityEvent event) -> {
            // Spectators are skipped, so their attacks never mark them as in danger.
            if (event.getEntity() instanceof ServerPlayer player
                    && !player.isSpectator()) {
                context.dangerStateChecker().recordAttack(player.getUUID());
            }
        });
    }
}
