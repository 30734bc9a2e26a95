/*
 * Static helpers that check Minecraft permission levels on a player or a command source, and
 * decide from config whether a player skips cooldowns.
 */
package org.quatelor.stellarrtp.util;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

import org.quatelor.stellarrtp.config.StellarRtpConfig;

public final class PermissionUtil {
    private PermissionUtil() {
    }

    public static boolean hasPermissionLevel(ServerPlayer player, int level) {
        return player.hasPermissions(level);
    }

    public static boolean hasPermissionLevel(CommandSourceStack source, int level) {
        return source.hasPermission(level);
    }

    public static boolean bypassesCooldown(ServerPlayer player, StellarRtpConfig config) {
        // With the config flag off, no player bypasses cooldowns, whatever their level.
        if (!config.adminsBypassCooldowns) {
            return false;
        }
        int level = config.adminPermissionLevel;
        if (player.hasPermissions(level)) {
            return true;
        }
        // A failed direct check is retried through a command source built from the player.
        return player.createCommandSourceStack().hasPermission(level);
    }
}
