/*
 * Binds a player UUID and a debug label to a deferred destination lookup. The destination is
 * computed only when resolve is called with a server.
 */
package org.quatelor.stellarrtp.teleport;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public final class TeleportIntent {

    /**
     * Computes the destination lazily from server state; an empty result means no destination was
     * produced.
     */
    @FunctionalInterface
    public interface DestinationResolver {
        Optional<TeleportDestination> resolve(MinecraftServer server);
    }

    private final UUID teleportingPlayerId;
    private final String debugSource;
    private final DestinationResolver destinationResolver;

    public TeleportIntent(UUID teleportingPlayerId, String debugSource, DestinationResolver destinationResolver) {
        this.teleportingPlayerId = teleportingPlayerId;
        this.debugSource = debugSource;
        this.destinationResolver = destinationResolver;
    }

    public UUID teleportingPlayerId() {
        return teleportingPlayerId;
    }

    public String debugSource() {
        return debugSource;
    }

    /**
     * Delegates on every call without caching, so repeated calls rerun the resolver and may give
     * different results.
     */
    public Optional<TeleportDestination> resolve(MinecraftServer server) {
        return destinationResolver.resolve(server);
    }
}
