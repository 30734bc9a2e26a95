/*
 * Groups a server level, a radius range and an attempt limit, stored unchecked.
 */
package org.quatelor.stellarrtp.random;

import net.minecraft.server.level.ServerLevel;

public record RandomTeleportSearchContext(ServerLevel level, int minRadius, int maxRadius, int maxAttempts) {
}
