// Stand-in for the game's ServerChunkCache: which chunks of a level are loaded.
package net.minecraft.server.level;

import java.util.HashSet;
import java.util.Set;

public class ServerChunkCache {
    private final Set<Long> loaded = new HashSet<>();

    public boolean hasChunk(int chunkX, int chunkZ) {
        return this.loaded.contains(key(chunkX, chunkZ));
    }

    void load(int chunkX, int chunkZ) {
        this.loaded.add(key(chunkX, chunkZ));
    }

    private static long key(int chunkX, int chunkZ) {
        return (long) chunkX << 32 | chunkZ & 0xFFFFFFFFL;
    }
}
