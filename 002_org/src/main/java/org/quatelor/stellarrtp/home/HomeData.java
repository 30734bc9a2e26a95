package org.quatelor.stellarrtp.home;

import net.minecraft.class_1937;
import net.minecraft.class_5321;

/**
 * One saved home; name keeps the user's casing while storage is keyed by its lower-case form.
 */
public record HomeData(
        String name,
        class_5321<class_1937> dimension,
        double x,
        double y,
        double z,
        float yaw,
        float pitch,
        long createdAtMillis,
        String lastKnownName
) {
}
