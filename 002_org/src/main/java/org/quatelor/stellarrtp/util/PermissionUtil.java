package org.quatelor.stellarrtp.util;

import net.minecraft.class_3222;

import org.quatelor.stellarrtp.config.StellarRtpConfig;

public final class PermissionUtil {
    private PermissionUtil() {
    }

    public static boolean bypassesCooldown(class_3222 player, StellarRtpConfig config) {
        // With the flag off, nobody bypasses, whatever their level.
        if (!config.adminsBypassCooldowns) {
            return false;
        }
        int level = config.adminPermissionLevel;
        if (player.method_5687(level)) {
            return true;
        }
        // Passing either check at the same level grants the bypass.
        return player.method_5671().method_9259(level);
    }
}
