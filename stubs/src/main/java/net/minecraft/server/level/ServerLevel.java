// Stand-in for the game's ServerLevel: a flat level with bedrock at the bottom, stone up to a
// grass top at GROUND_TOP and air above; blocks can be placed over that. Particles and sounds go
// to the players of the level near them.
package net.minecraft.server.level;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.phys.Vec3;

/**
 * Derives each block from its height alone, not from a world generator, and prints particles and
 * sounds to nearby players instead of sending packets.
 */
public class ServerLevel extends Level {
    public static final int GROUND_TOP = 69;
    private static final int MIN_Y = -64;
    private static final int MAX_Y = 319;
    private static final int HORIZONTAL_LIMIT = 30_000_000;

    private final MinecraftServer server;
    private final ServerChunkCache chunkSource = new ServerChunkCache();
    private final Map<BlockPos, BlockState> placedBlocks = new HashMap<>();
    private final WorldBorder worldBorder = new WorldBorder();
    private final RandomSource random = new RandomSource();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension);
        this.server = server;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState placed = this.placedBlocks.get(pos);
        if (placed != null) {
            return placed;
        }
        int y = pos.getY();
        if (y < MIN_Y || y > GROUND_TOP) {
            return Blocks.AIR.defaultBlockState();
        }
        if (y == MIN_Y) {
            return Blocks.BEDROCK.defaultBlockState();
        }
        return (y == GROUND_TOP ? Blocks.GRASS_BLOCK : Blocks.STONE).defaultBlockState();
    }

    /**
     * Takes no update flags and returns nothing, unlike the game's setBlock, which reports whether
     * the block changed.
     */
    public void setBlock(BlockPos pos, BlockState state) {
        this.getChunk(pos.getX() >> 4, pos.getZ() >> 4);
        this.placedBlocks.put(pos, state);
    }

    /**
     * Only marks the chunk loaded; the game's getChunk returns the chunk.
     */
    public void getChunk(int chunkX, int chunkZ) {
        this.chunkSource.load(chunkX, chunkZ);
    }

    /**
     * Loads the chunks within two chunks of a position, as a player nearby does.
     */
    public void loadChunksAround(Vec3 position) {
        int centerX = (int) Math.floor(position.x) >> 4;
        int centerZ = (int) Math.floor(position.z) >> 4;
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                this.getChunk(centerX + dx, centerZ + dz);
            }
        }
    }

    public ServerChunkCache getChunkSource() {
        return this.chunkSource;
    }

    /**
     * The first Y above the highest block of the column that the heightmap counts.
     */
    public int getHeight(Heightmap.Types type, int x, int z) {
        int top = GROUND_TOP;
        for (BlockPos pos : this.placedBlocks.keySet()) {
            if (pos.getX() == x && pos.getZ() == z) {
                top = Math.max(top, pos.getY());
            }
        }
        for (int y = top; y >= MIN_Y; y--) {
            if (type.counts(this.getBlockState(new BlockPos(x, y, z)))) {
                return y + 1;
            }
        }
        return MIN_Y;
    }

    @Override
    public int getMinY() {
        return MIN_Y;
    }

    public int getMaxY() {
        return MAX_Y;
    }

    public boolean isInWorldBounds(BlockPos pos) {
        return pos.getY() >= MIN_Y && pos.getY() <= MAX_Y
                && Math.abs(pos.getX()) < HORIZONTAL_LIMIT && Math.abs(pos.getZ()) < HORIZONTAL_LIMIT;
    }

    @Override
    public WorldBorder getWorldBorder() {
        return this.worldBorder;
    }

    public RandomSource getRandom() {
        return this.random;
    }

    /**
     * Always the same point above the origin, not a respawn saved with the world.
     */
    public LevelData.RespawnData getRespawnData() {
        return new LevelData.RespawnData(new BlockPos(0, GROUND_TOP + 1, 0));
    }

    /**
     * Spread and speed are ignored; the game sends them to the client.
     */
    public int sendParticles(ParticleOptions type, double x, double y, double z, int count,
                             double xDist, double yDist, double zDist, double speed) {
        return this.showNearby(null, new Vec3(x, y, z), 32.0D,
                String.format(Locale.ROOT, "particle %s %.2f %.2f %.2f count %d", type.id(), x, y, z, count));
    }

    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source,
                          float volume, float pitch) {
        this.showNearby(except, new Vec3(x, y, z), 16.0D * Math.max(1.0F, volume),
                String.format(Locale.ROOT, "sound %s %.2f %.2f %.2f", sound.id(), x, y, z));
    }

    private int showNearby(Player except, Vec3 position, double range, String line) {
        int shown = 0;
        for (ServerPlayer player : this.server.getPlayerList().getPlayers()) {
            if (player != except && player.level() == this && player.position().distanceTo(position) <= range) {
                player.connection.show(line);
                shown++;
            }
        }
        return shown;
    }
}
