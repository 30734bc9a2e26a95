package org.quatelor.stellarrtp.random;

import net.minecraft.class_3218;

/**
 * Radii are in blocks from the search center; maxAttempts of zero means no candidates are tried.
 */
public record RandomTeleportSearchContext(class_3218 level, int minRadius, int maxRadius, int maxAttempts) {
}
