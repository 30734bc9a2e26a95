/*
 * Immutable record holding a schema version with per-player homes and back locations, copying both
 * maps on construction.
 */
package org.quatelor.stellarrtp.data;

import java.util.Map;
import java.util.UUID;

import org.quatelor.stellarrtp.back.BackLocationStore;
import org.quatelor.stellarrtp.home.HomeData;

public record TeleportDataSnapshot(
    int schemaVersion,
    Map<UUID, Map<String, HomeData>> homes,
    Map<UUID, BackLocationStore.BackLocation> backLocations
) {
    public TeleportDataSnapshot {
        // Map.copyOf copies only the outer map, and throws on null maps, keys or values.
        homes = Map.copyOf(homes);
        backLocations = Map.copyOf(backLocations);
    }
}
