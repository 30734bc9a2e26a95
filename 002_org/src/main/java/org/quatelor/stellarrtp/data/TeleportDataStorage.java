/*
 * Defines per-player, per-server storage of homes and a single back location. The two default
 * overloads route into the keyed methods: the nameless getHome looks up "home", and the keyless
 * setHome derives the key from the home's own name with HomeManager.normalizedKey. Name parameters
 * are keys that callers have already normalized.
 */
package org.quatelor.stellarrtp.data;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

import org.quatelor.stellarrtp.back.BackLocationStore;
import org.quatelor.stellarrtp.home.HomeData;
import org.quatelor.stellarrtp.home.HomeManager;

public interface TeleportDataStorage {
    default Optional<HomeData> getHome(MinecraftServer server, UUID playerId) {
        return this.getHome(server, playerId, "home");
    }

    default void setHome(MinecraftServer server, UUID playerId, HomeData homeData) {
        this.setHome(server, playerId, HomeManager.normalizedKey(homeData.name()), homeData);
    }

    Map<String, HomeData> getHomes(MinecraftServer server, UUID playerId);

    Optional<HomeData> getHome(MinecraftServer server, UUID playerId, String normalizedName);

    void setHome(MinecraftServer server, UUID playerId, String normalizedName, HomeData homeData);

    /**
     * Returns whether a home under that key existed and was removed.
     */
    boolean removeHome(MinecraftServer server, UUID playerId, String normalizedName);

    Optional<BackLocationStore.BackLocation> getBack(MinecraftServer server, UUID playerId);

    void setBack(MinecraftServer server, UUID playerId, BackLocationStore.BackLocation backLocation);

    void removeBack(MinecraftServer server, UUID playerId);

    /**
     * Captures the schema version together with all homes and back locations.
     */
    TeleportDataSnapshot snapshot(MinecraftServer server);
}
