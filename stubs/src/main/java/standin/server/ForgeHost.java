// Stand-in for Forge on a dedicated server: creates the @Mod classes of the mods in
// META-INF/mods.toml and posts Forge's events on MinecraftForge.EVENT_BUS.
package standin.server;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.fml.common.Mod;

final class ForgeHost implements LoaderHost {
    @Override
    public void loadMods() throws Exception {
        ModScanner.construct(ModScanner.findModClasses(Mod.class, "META-INF/mods.toml"));
    }

    @Override
    public void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
    }

    @Override
    public void startTick(MinecraftServer server) {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, server));
    }

    @Override
    public void endTick(MinecraftServer server) {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, server));
    }

    @Override
    public void stopping(MinecraftServer server) {
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(server));
    }

    @Override
    public void disconnect(ServerPlayer player) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
    }

    /**
     * Posted before the damage and never checked for cancellation, whereas in Forge this event is
     * cancelable and cancelling it prevents the damage.
     */
    @Override
    public void hurt(ServerPlayer player, DamageSource source, float amount) {
        LivingHurtEvent event = new LivingHurtEvent(player, amount);
        MinecraftForge.EVENT_BUS.post(event);
        player.hurt(source, event.getAmount());
    }

    @Override
    public void death(ServerPlayer player, DamageSource source) {
        MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(player));
    }

    /**
     * Always returns true, whereas Forge's AttackEntityEvent is cancelable and cancelling it stops
     * the attack.
     */
    @Override
    public boolean attack(ServerPlayer attacker, ServerPlayer target) {
        MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(attacker));
        return true;
    }
}
