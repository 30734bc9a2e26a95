// Stand-in for NeoForge on a dedicated server: creates the @Mod classes of the mods in
// META-INF/neoforge.mods.toml and posts NeoForge's events on NeoForge.EVENT_BUS.
package standin.server;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

final class NeoForgeHost implements LoaderHost {
    @Override
    public void loadMods() throws Exception {
        ModScanner.construct(ModScanner.findModClasses(Mod.class, "META-INF/neoforge.mods.toml"));
    }

    @Override
    public void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
    }

    /**
     * Only the Post tick event is posted, whereas NeoForge also posts ServerTickEvent.Pre before
     * each tick.
     */
    @Override
    public void endTick(MinecraftServer server) {
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server));
    }

    @Override
    public void stopping(MinecraftServer server) {
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server));
    }

    @Override
    public void disconnect(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
    }

    @Override
    public void hurt(ServerPlayer player, DamageSource source, float amount) {
        if (player.hurt(source, amount)) {
            NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(player, amount));
        }
    }

    @Override
    public void death(ServerPlayer player, DamageSource source) {
        NeoForge.EVENT_BUS.post(new LivingDeathEvent(player));
    }

    /**
     * Always returns true, whereas NeoForge's AttackEntityEvent is cancelable and cancelling it
     * stops the attack.
     */
    @Override
    public boolean attack(ServerPlayer attacker, ServerPlayer target) {
        NeoForge.EVENT_BUS.post(new AttackEntityEvent(attacker));
        return true;
    }
}
