/*
 * Connects the mod's shared context to the Fabric server. It initializes that context from the
 * loader's config directory and then registers listeners that forward commands, ticks, shutdown,
 * disconnects, deaths, damage and attacks to it. Every listener captures the same context
 * instance.
 */
package org.quatelor.stellarrtp.fabric;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;

import org.quatelor.stellarrtp.StellarRtpContext;
import org.quatelor.stellarrtp.Stellarrtp;
import org.quatelor.stellarrtp.command.CommandRegistrar;

public final class StellarrtpFabric implements ModInitializer {

    @Override
    public void onInitialize() {
        // init must run before context() is read, because every listener below holds the context
        // returned on the next line.
        Stellarrtp.init(FabricLoader.getInstance().getConfigDir());
        StellarRtpContext context = Stellarrtp.context();

        CommandRegistrationCallback.EVENT.register((dispatcher, registry, selection) ->
                CommandRegistrar.register(dispatcher, context));

        ServerTickEvents.END_SERVER_TICK.register(context::onServerTick);
        ServerLifecycleEvents.SERVER_STOPPING.register(context::onServerStopping);

        ServerPlayConnectionEvents.DISCONNECT.register((listener, server) ->
                context.onPlayerQuit(listener.player));

        ServerLivingEntityEvents.AFTER_DEATH.register((entity, source) -> {
            // Deaths of mobs and other non-player entities are ignored.
            if (entity instanceof ServerPlayer player) {
                context.onPlayerDeath(player);
            }
        });

        // Record damage: fires after damage is applied to the entity
        ServerLivingEntityEvents.AFTER_DAMAGE.register((entity, source, baseDamage, damage, blocked) -> {
            // Only hits that leave some damage after reductions count, so a hit reduced to 0.0F
            // does not mark the player as recently damaged.
            if (entity instanceof ServerPlayer player && damage > 0.0F) {
                context.dangerStateChecker().recordDamage(player.getUUID());
            }
        });

        // Record attack: fires when a player attacks an entity
        AttackEntityCallback.EVENT.register((player, level, hand, target, hit) -> {
            // Spectators are skipped so their attack attempts do not mark them.
            if (player instanceof ServerPlayer serverPlayer && !player.isSpectator()) {
                context.dangerStateChecker().recordAttack(serverPlayer.getUUID());
            }
            // PASS only observes the attack; it does not cancel it, and other handlers still run.
            return InteractionResult.PASS;
        });
    }
}
