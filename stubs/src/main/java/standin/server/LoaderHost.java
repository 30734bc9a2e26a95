// Stand-in host: what a mod loader does on the server, fired by the stand-in server as the real
// loader would fire it.
package standin.server;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;

interface LoaderHost {
    /**
     * Creates each mod's entry point.
     */
    void loadMods() throws Exception;

    void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher);

    default void startTick(MinecraftServer server) {
    }

    void endTick(MinecraftServer server);

    void stopping(MinecraftServer server);

    void disconnect(ServerPlayer player);

    /**
     * Damages the player, with the loader's damage event where the loader fires it.
     */
    void hurt(ServerPlayer player, DamageSource source, float amount);

    /**
     * The player's health is already 0.
     */
    void death(ServerPlayer player, DamageSource source);

    /**
     * Whether the attack goes ahead.
     */
    boolean attack(ServerPlayer attacker, ServerPlayer target);
}
