/*
 * Holds a static, thread-safe set of player IDs flagged as pending; marking adds an ID, and
 * consuming removes it and reports whether it was present, so each mark is read at most once. Null
 * IDs are ignored.
 */
package org.quatelor.stellarrtp.command;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class TpCompatRewriteState {
    private static final Set<UUID> MAP_COMPAT_DEFAULT_UNSAFE_PENDING_PLAYERS = ConcurrentHashMap.newKeySet();

    private TpCompatRewriteState() {
    }

    public static void markMapCompatDefaultUnsafePending(UUID playerId) {
        if (playerId == null) {
            return;
        }
        MAP_COMPAT_DEFAULT_UNSAFE_PENDING_PLAYERS.add(playerId);
    }

    public static boolean consumeMapCompatDefaultUnsafePending(UUID playerId) {
        if (playerId == null) {
            return false;
        }
        // A second consume returns false until the ID is marked again.
        return MAP_COMPAT_DEFAULT_UNSAFE_PENDING_PLAYERS.remove(playerId);
    }

    public static void clear(UUID playerId) {
        if (playerId == null) {
            return;
        }
        MAP_COMPAT_DEFAULT_UNSAFE_PENDING_PLAYERS.remove(playerId);
    }

    public static void clearAll() {
        MAP_COMPAT_DEFAULT_UNSAFE_PENDING_PLAYERS.clear();
    }
}
