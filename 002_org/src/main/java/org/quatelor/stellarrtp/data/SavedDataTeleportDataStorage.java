/*
 * Persists per-player homes and back locations in a single SavedData object registered with the
 * server's data storage, serialized as NBT lists. Each accessor first obtains that object through
 * getOrCreate, then reads or changes its maps, and marks it dirty after a change so it gets saved.
 * On first access without a registered instance, getOrCreate looks for data files in older
 * locations, backs up the first one found and adopts it. A failed read throws instead of starting
 * with empty data. fromTag skips malformed entries one by one, and toTag always writes the current
 * schema version.
 */
package org.quatelor.stellarrtp.data;

import com.mojang.serialization.Codec;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.logging.Logger;

import net.minecraft.core.UUIDUtil;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.SavedDataStorage;

import org.quatelor.stellarrtp.back.BackLocationStore;
import org.quatelor.stellarrtp.home.HomeData;
import org.quatelor.stellarrtp.home.HomeManager;

public final class SavedDataTeleportDataStorage implements TeleportDataStorage {
    private static final Logger LOGGER = Logger.getLogger(SavedDataTeleportDataStorage.class.getName());
    private static final String DATA_NAME = "stellarrtp_data";
    private static final Identifier DATA_ID = Identifier.fromNamespaceAndPath("stellarrtp", DATA_NAME);

    @Override
    public Map<String, HomeData> getHomes(MinecraftServer server, UUID playerId) {
        // Returns an unmodifiable copy so callers cannot change stored homes. A player with no
        // homes gets an empty map.
        return Map.copyOf(this.getOrCreate(server).homes.getOrDefault(playerId, Map.of()));
    }

    @Override
    public Optional<HomeData> getHome(MinecraftServer server, UUID playerId, String normalizedName) {
        // The name is looked up exactly as given, so callers must pass the key already normalized.
        return Optional.ofNullable(this.getOrCreate(server).homes.getOrDefault(playerId, Map.of()).get(normalizedName));
    }

    @Override
    public void setHome(MinecraftServer server, UUID playerId, String normalizedName, HomeData homeData) {
        InternalData data = this.getOrCreate(server);
        // An existing home under the same key is replaced.
        data.homes.computeIfAbsent(playerId, ignored -> new HashMap<>()).put(normalizedName, homeData);
        data.setDirty();
    }

    @Override
    public boolean removeHome(MinecraftServer server, UUID playerId, String normalizedName) {
        InternalData data = this.getOrCreate(server);
        Map<String, HomeData> playerHomes = data.homes.get(playerId);
        if (playerHomes == null) {
            return false;
        }

        boolean removed = playerHomes.remove(normalizedName) != null;
        // A player whose last home is removed loses the map entry, so empty per-player maps are
        // not kept around.
        if (playerHomes.isEmpty()) {
            data.homes.remove(playerId);
        }

        // The data is marked dirty only when something was actually removed, so removing a missing
        // name does not trigger a save.
        if (removed) {
            data.setDirty();
        }

        return removed;
    }

    @Override
    public Optional<BackLocationStore.BackLocation> getBack(MinecraftServer server, UUID playerId) {
        return Optional.ofNullable(this.getOrCreate(server).backs.get(playerId));
    }

    @Override
    public void setBack(MinecraftServer server, UUID playerId, BackLocationStore.BackLocation backLocation) {
        InternalData data = this.getOrCreate(server);
        // Each player keeps one back location, and a new one overwrites the old.
        data.backs.put(playerId, backLocation);
        data.setDirty();
    }

    @Override
    public void removeBack(MinecraftServer server, UUID playerId) {
        InternalData data = this.getOrCreate(server);
        if (data.backs.remove(playerId) != null) {
            data.setDirty();
        }
    }

    @Override
    public TeleportDataSnapshot snapshot(MinecraftServer server) {
        InternalData data = this.getOrCreate(server);
        // The snapshot is built from the in-memory maps and the schema version as they stand at
        // this moment.
        return new TeleportDataSnapshot(data.schemaVersion, data.homes, data.backs);
    }

    /**
     * Parses a raw tag without any server or storage, for use in tests.
     */
    static TeleportDataSnapshot readSnapshotForTests(CompoundTag tag) {
        InternalData data = InternalData.fromTag(tag);
        return new TeleportDataSnapshot(data.schemaVersion, data.homes, data.backs);
    }

    private InternalData getOrCreate(MinecraftServer server) {
        return getOrCreate(server.getDataStorage(), server.getWorldPath(LevelResource.ROOT));
    }

    /**
     * Lookup order is: the instance already registered, then legacy files, then a fresh empty
     * instance. An existing current-location file that storage did not return leads to an
     * exception, so the file is left untouched rather than overwritten with empty data.
     */
    static InternalData getOrCreate(SavedDataStorage storage, Path worldRoot) {
        InternalData existing = storage.get(InternalData.TYPE);
        if (existing != null) return existing;
        // This is the current location: the namespaced data file under the world's data folder.
        Path globalFile = DATA_ID.withSuffix(".dat").resolveAgainst(worldRoot.resolve("data"));
        if (Files.notExists(globalFile)) {
            Path overworldData = worldRoot.resolve("dimensions/minecraft/overworld/data");
            // Candidates are the namespaced file under the overworld data folder, then the flat
            // file under the world data folder, then the flat file under the overworld data
            // folder. Only the first existing one is used.
            for (Path legacy : List.of(DATA_ID.withSuffix(".dat").resolveAgainst(overworldData), worldRoot.resolve("data/stellarrtp_data.dat"), overworldData.resolve("stellarrtp_data.dat"))) {
                if (Files.notExists(legacy)) continue;
                try {
                    // The legacy file is read as compressed NBT and must hold a "data" compound. A
                    // missing compound or a read error becomes an UncheckedIOException, so startup
                    // fails instead of dropping saved homes.
                    InternalData migrated = InternalData.fromTag(NbtIo.readCompressed(legacy, NbtAccounter.unlimitedHeap()).getCompound("data").orElseThrow(() -> new IOException("Missing data compound in " + legacy)));
                    Path backup = legacy.resolveSibling(legacy.getFileName() + ".pre-26.2.bak");
                    // The backup is made once and never overwritten, and the legacy file itself is
                    // left in place.
                    if (!Files.exists(backup)) Files.copy(legacy, backup);
                    // Registering the migrated data means the next call returns it from the lookup
                    // at the top.
                    storage.set(InternalData.TYPE, migrated);
                    LOGGER.info(() -> "[StellarRTP] Migrating " + legacy + " to " + globalFile + "; backup: " + backup);
                    return migrated;
                } catch (IOException exception) {
                    throw new UncheckedIOException("Cannot migrate StellarRTP data; preserving " + legacy, exception);
                }
            }
            // No file exists anywhere, so storage creates an empty instance through the
            // constructor.
            return storage.computeIfAbsent(InternalData.TYPE);
        }
        throw new IllegalStateException("Cannot load StellarRTP data; preserving " + globalFile);
    }

    static final class InternalData extends SavedData {
        /**
         * Converts the whole compound tag with fromTag and toTag, so all per-entry handling lives
         * in those two methods.
         */
        private static final Codec<InternalData> CODEC = CompoundTag.CODEC.xmap(InternalData::fromTag, InternalData::toTag);
        /**
         * Ties the data id, the empty constructor, the codec and the LEVEL data-fix type together
         * for the storage's get, set and computeIfAbsent calls.
         */
        private static final SavedDataType<InternalData> TYPE = new SavedDataType<>(DATA_ID, InternalData::new, CODEC, DataFixTypes.LEVEL);

        /**
         * Holds whatever version was read until toTag resets it to CURRENT.
         */
        private int schemaVersion = TeleportDataVersion.CURRENT;
        /**
         * Maps player id to normalized home key to home.
         */
        private final Map<UUID, Map<String, HomeData>> homes = new HashMap<>();
        private final Map<UUID, BackLocationStore.BackLocation> backs = new HashMap<>();

        private static InternalData fromTag(CompoundTag tag) {
            InternalData data = new InternalData();
            data.schemaVersion = normalizeSchemaVersion(tag);

            ListTag homesTag = tag.getListOrEmpty("homes");
            for (int index = 0; index < homesTag.size(); index++) {
                // Entries that are not compounds, and entries without a valid player id, are
                // skipped.
                CompoundTag entry = homesTag.getCompound(index).orElse(null);
                if (entry == null) {
                    continue;
                }

                try {
                    UUID playerId = entry.read("player", UUIDUtil.CODEC).orElse(null);
                    if (playerId == null) {
                        continue;
                    }
                    // Invalid or missing names fall back to "home". The map key is derived from
                    // the stored name, so the key and the name always agree.
                    String storedName = sanitizeStoredHomeName(entry.getStringOr("name", "home"));
                    String normalizedName = HomeManager.normalizedKey(storedName);
                    // A missing or unparseable dimension falls back to the overworld. Missing
                    // coordinates default to 0.
                    ResourceKey<Level> dimension = parseLevelKey(entry.getStringOr("dimension", Level.OVERWORLD.identifier().toString()));
                    HomeData home = new HomeData(
                            storedName,
                            dimension,
                            entry.getDoubleOr("x", 0.0D),
                            entry.getDoubleOr("y", 0.0D),
                            entry.getDoubleOr("z", 0.0D),
                            entry.getFloatOr("yaw", 0.0F),
                            entry.getFloatOr("pitch", 0.0F),
                            entry.getLongOr("createdAt", 0L),
                            readOptionalString(entry, "lastKnownName")
                    );
                    // putIfAbsent keeps the first entry when two entries produce the same key.
                    data.homes.computeIfAbsent(playerId, ignored -> new HashMap<>()).putIfAbsent(normalizedName, home);
                } catch (RuntimeException ignored) {
                    // Ignore corrupted individual entries and keep the rest.
                }
            }

            ListTag backsTag = tag.getListOrEmpty("backs");
            for (int index = 0; index < backsTag.size(); index++) {
                CompoundTag entry = backsTag.getCompound(index).orElse(null);
                if (entry == null) {
                    continue;
                }

                try {
                    UUID playerId = entry.read("player", UUIDUtil.CODEC).orElse(null);
                    if (playerId == null) {
                        continue;
                    }
                    // A missing or unparseable dimension falls back to the overworld, as for
                    // homes.
                    ResourceKey<Level> dimension = parseLevelKey(entry.getStringOr("dimension", Level.OVERWORLD.identifier().toString()));
                    BackLocationStore.BackLocation back = new BackLocationStore.BackLocation(
                            dimension,
                            entry.getDoubleOr("x", 0.0D),
                            entry.getDoubleOr("y", 0.0D),
                            entry.getDoubleOr("z", 0.0D),
                            entry.getFloatOr("yaw", 0.0F),
                            entry.getFloatOr("pitch", 0.0F),
                            readRecordedAt(entry),
                            readBackSource(entry)
                    );
                    // Unlike homes, a later duplicate back entry for the same player replaces the
                    // earlier one.
                    data.backs.put(playerId, back);
                } catch (RuntimeException ignored) {
                    // Ignore corrupted individual entries and keep the rest.
                }
            }

            return data;
        }

        private CompoundTag toTag() {
            CompoundTag tag = new CompoundTag();
            // Stamping CURRENT means data read with an older version is written in the current
            // format on the next save.
            this.schemaVersion = TeleportDataVersion.CURRENT;
            tag.putInt("schemaVersion", this.schemaVersion);

            ListTag homesTag = new ListTag();
            for (Map.Entry<UUID, Map<String, HomeData>> playerEntry : this.homes.entrySet()) {
                for (HomeData home : playerEntry.getValue().values()) {
                    CompoundTag entry = new CompoundTag();
                    entry.store("player", UUIDUtil.CODEC, playerEntry.getKey());
                    entry.putString("name", home.name());
                    entry.putString("dimension", home.dimension().identifier().toString());
                    entry.putDouble("x", home.x());
                    entry.putDouble("y", home.y());
                    entry.putDouble("z", home.z());
                    entry.putFloat("yaw", home.yaw());
                    entry.putFloat("pitch", home.pitch());
                    entry.putLong("createdAt", home.createdAtMillis());
                    entry.putString("lastKnownName", home.lastKnownName());
                    homesTag.add(entry);
                }
            }
            tag.put("homes", homesTag);

            ListTag backsTag = new ListTag();
            for (Map.Entry<UUID, BackLocationStore.BackLocation> entry : this.backs.entrySet()) {
                BackLocationStore.BackLocation back = entry.getValue();
                CompoundTag backTag = new CompoundTag();
                backTag.store("player", UUIDUtil.CODEC, entry.getKey());
                backTag.putString("dimension", back.dimension().identifier().toString());
                backTag.putDouble("x", back.x());
                backTag.putDouble("y", back.y());
                backTag.putDouble("z", back.z());
                backTag.putFloat("yaw", back.yaw());
                backTag.putFloat("pitch", back.pitch());
                backTag.putLong("recordedAt", back.recordedAtMillis());
                // The source is written by enum name, which readBackSource turns back into the
                // enum with valueOf.
                backTag.putString("source", back.source().name());
                backsTag.add(backTag);
            }
            tag.put("backs", backsTag);

            return tag;
        }

        private static int normalizeSchemaVersion(CompoundTag tag) {
            // A missing version, or one that is zero or negative, becomes CURRENT. A positive
            // value such as 1 is kept as it is.
            int version = tag.getIntOr("schemaVersion", TeleportDataVersion.CURRENT);
            return version > 0 ? version : TeleportDataVersion.CURRENT;
        }

        private static String sanitizeStoredHomeName(String rawName) {
            return HomeManager.normalizeName(rawName).orElse("home");
        }

        private static String readOptionalString(CompoundTag tag, String key) {
            // A missing key gives an empty string, never null.
            return tag.getStringOr(key, "");
        }

        private static long readRecordedAt(CompoundTag tag) {
            // Falls back from "recordedAt" to "deathAt" and then to 0. An entry holding only
            // deathAt 1000 gives 1000.
            return tag.getLongOr("recordedAt", tag.getLongOr("deathAt", 0L));
        }

        private static BackLocationStore.BackSource readBackSource(CompoundTag tag) {
            // A missing source counts as DEATH. valueOf is case-sensitive, so any name that does
            // not match exactly also falls back to DEATH.
            String storedSource = tag.getStringOr("source", BackLocationStore.BackSource.DEATH.name());
            try {
                return BackLocationStore.BackSource.valueOf(storedSource);
            } catch (IllegalArgumentException ignored) {
                return BackLocationStore.BackSource.DEATH;
            }
        }

        private static ResourceKey<Level> parseLevelKey(String value) {
            // Only unparseable text falls back to the overworld. A well-formed id is accepted even
            // if no such dimension exists.
            Identifier location = Identifier.tryParse(value);
            if (location == null) {
                location = Level.OVERWORLD.identifier();
            }
            return ResourceKey.create(Registries.DIMENSION, location);
        }
    }
}
