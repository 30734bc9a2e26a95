// Stand-in for Fabric Loader and Fabric API on a dedicated server: runs each fabric.mod.json's
// "main" entry points and fires the API's events.
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.brigadier.CommandDispatcher;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.phys.EntityHitResult;

import standin.launch.Launcher;

final class FabricHost implements LoaderHost {
    @Override
    public void loadMods() throws Exception {
        for (JsonObject mod : Launcher.fabricMods()) {
            JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
            if (entrypoints == null || !entrypoints.has("main")) {
                continue;
            }
            for (JsonElement entrypoint : entrypoints.getAsJsonArray("main")) {
                // Takes each entry as a plain class name and ignores any adapter, whereas Fabric
                // Loader's default adapter also accepts Class::member entries.
                String className = entrypoint.isJsonObject() ? entrypoint.getAsJsonObject().get("value").getAsString() : entrypoint.getAsString();
                System.out.println("[Server] Loading Fabric mod " + mod.get("id").getAsString() + " (" + className + ")");
                ModInitializer initializer = (ModInitializer) Class.forName(className, true, FabricHost.class.getClassLoader())
                        .getDeclaredConstructor().newInstance();
                initializer.onInitialize();
            }
        }
    }

    @Override
    public void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, new CommandBuildContext() {
        }, Commands.CommandSelection.DEDICATED);
    }

    /**
     * startTick keeps the empty default, so START_SERVER_TICK never fires, unlike Fabric API,
     * which fires it before each tick.
     */
    @Override
    public void endTick(MinecraftServer server) {
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
    }

    @Override
    public void stopping(MinecraftServer server) {
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(server);
    }

    @Override
    public void disconnect(ServerPlayer player) {
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.connection, player.createCommandSourceStack().getServer());
    }

    /**
     * No ALLOW_DAMAGE event fires, and both damage amounts are the raw amount, whereas Fabric API
     * passes the damage taken after armor.
     */
    @Override
    public void hurt(ServerPlayer player, DamageSource source, float amount) {
        if (player.hurt(source, amount)) {
            ServerLivingEntityEvents.AFTER_DAMAGE.invoker().afterDamage(player, source, amount, amount, false);
        }
    }

    @Override
    public void death(ServerPlayer player, DamageSource source) {
        ServerLivingEntityEvents.AFTER_DEATH.invoker().afterDeath(player, source);
    }

    @Override
    public boolean attack(ServerPlayer attacker, ServerPlayer target) {
        return AttackEntityCallback.EVENT.invoker().interact(attacker, attacker.level(), InteractionHand.MAIN_HAND, target,
                new EntityHitResult(target)) == InteractionResult.PASS;
    }
}
