/*
 * Defines the data kept for a back point: dimension, position, facing, the time it was recorded in
 * millis, and whether a death or a teleport produced it.
 */
package org.quatelor.stellarrtp.back;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public final class BackLocationStore {
    private BackLocationStore() {
    }

    public enum BackSource {
        DEATH,
        TELEPORT
    }

    public record BackLocation(
            ResourceKey<Level> dimension,
            double x,
            double y,
            double z,
            float yaw,
            float pitch,
            long recordedAtMillis,
            BackSource source
    ) {
    }
}
