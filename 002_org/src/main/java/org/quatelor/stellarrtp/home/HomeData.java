/*
 * Immutable saved location: a name, dimension, coordinates, facing angles, creation time in epoch
 * milliseconds and a second name string.
 */
package org.quatelor.stellarrtp.home;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public record HomeData(
        String name,
        ResourceKey<Level> dimension,
        double x,
        double y,
        double z,
        float yaw,
        float pitch,
        long createdAtMillis,
        String lastKnownName
) {
}
