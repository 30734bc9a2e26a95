/*
 * Registers the mod's commands on a Brigadier dispatcher, the teleport commands first and then the
 * map tp compat commands, both sharing the given context.
 */
package org.quatelor.stellarrtp.command;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;

import org.quatelor.stellarrtp.StellarRtpContext;

public final class CommandRegistrar {
    private CommandRegistrar() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher, StellarRtpContext context) {
        TeleportCommands.register(dispatcher, context);
        MapTpCompatCommands.register(dispatcher, context);
    }
}
