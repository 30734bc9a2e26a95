package org.quatelor.stellarrtp.teleport;

import net.minecraft.class_1937;
import net.minecraft.class_5321;

/**
 * Target of a teleport: a dimension key plus position and facing; coordinates may be non-finite,
 * and callers must check them before use.
 */
public record TeleportDestination(
        class_5321<class_1937> dimension,
        double x,
        double y,
        double z,
        float yaw,
        float pitch
) {
}
