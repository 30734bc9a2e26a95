/*
 * Immutable teleport target that pairs a dimension key with a position and a yaw/pitch facing.
 */
package org.quatelor.stellarrtp.teleport;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public record TeleportDestination(
        ResourceKey<Level> dimension,
        double x,
        double y,
        double z,
        float yaw,
        float pitch
) {
}
