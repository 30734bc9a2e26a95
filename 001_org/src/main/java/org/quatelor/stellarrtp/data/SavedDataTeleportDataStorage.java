/*
 * Persists each player's home and back location in one SavedData object held in the overworld's
 * data storage. Every public method first resolves that object through getOrCreate; setters and
 * removeBack then mark it dirty so the game's save cycle writes it out. InternalData converts
 * itself to and from a CompoundTag. Loading falls back to defaults for missing fields and skips
 * entries it cannot read; saving rewrites both lists in full.
 */
package org.quatelor.stellarrtp.data;

import com.mojang.serialization.Codec;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;
import net.minecraft.world.level.storage.SavedDataStorage;

import org.quatelor.stellarrtp.back.BackLocationStore;
import org.quatelor.stellarrtp.home.HomeData;

public final class SavedDataTeleportDataStorage implements TeleportDataStorage {
    private static final String DATA_NAME = "stellarrtp_data";
    /**
     * SavedDataType uses this identifier to find the stored data, so changing it would leave
     * earlier records unread.
     */
    private static final Identifier DATA_ID = Identifier.fromNamespaceAndPath("stellarrtp", DATA_NAME);

    @Override
    public Optional<HomeData> getHome(MinecraftServer server, UUID playerId) {
        // The map holds at most one home per player, and setHome replaces any earlier one; an
        // empty Optional means none was recorded.
        return Optional.ofNullable(getOrCreate(server).homes.get(playerId));
    }

    @Override
    public void setHome(MinecraftServer server, UUID playerId, HomeData homeData) {
        InternalData data = getOrCreate(server);
        data.homes.put(playerId, homeData);
        // Without setDirty the change stays only in memory and is not written out on the next
        // save.
        data.setDirty();
    }

    @Override
    public Optional<BackLocationStore.BackLocation> getBack(MinecraftServer server, UUID playerId) {
        return Optional.ofNullable(getOrCreate(server).backs.get(playerId));
    }

    @Override
    public void setBack(MinecraftServer server, UUID playerId, BackLocationStore.BackLocation backLocation) {
        InternalData data = getOrCreate(server);
        data.backs.put(playerId, backLocation);
        data.setDirty();
    }

    @Override
    public void removeBack(MinecraftServer server, UUID playerId) {
        InternalData data = getOrCreate(server);
        // The data is marked dirty only when an entry was really removed, so removing an absent
        // player causes no extra write.
        if (data.backs.remove(playerId) != null) {
            data.setDirty();
        }
    }

    @Override
    public TeleportDataSnapshot snapshot(MinecraftServer server) {
        InternalData data = getOrCreate(server);
        // The live maps of the stored object are passed in, and no copy is made here.
        return new TeleportDataSnapshot(
                data.schemaVersion,
                data.homes,
                data.backs
        );
    }

    private InternalData getOrCreate(MinecraftServer server) {
        // The overworld's storage is used whatever dimension the player is in, so records from all
        // dimensions share one object.
        SavedDataStorage storage = server.overworld().getDataStorage();
        // Returns the stored instance, decoding it through TYPE's codec if it is saved, or builds
        // an empty one with InternalData::new.
        return storage.computeIfAbsent(InternalData.TYPE);
    }

    private static final class InternalData extends SavedData {
        private static final String DEFAULT_HOME_NAME = "home";
        /**
         * Decoding goes through fromTag and encoding through toTag, so the stored form is the
         * plain compound those methods build.
         */
        private static final Codec<InternalData> CODEC = CompoundTag.CODEC.xmap(InternalData::fromTag, InternalData::toTag);
        private static final SavedDataType<InternalData> TYPE = new SavedDataType<>(
                DATA_ID,
                InternalData::new,
                CODEC,
                DataFixTypes.LEVEL
        );

        private int schemaVersion = 1;
        private final Map<UUID, HomeData> homes = new HashMap<>();
        private final Map<UUID, BackLocationStore.BackLocation> backs = new HashMap<>();

        private static InternalData fromTag(CompoundTag tag) {
            InternalData data = new InternalData();
            // A missing, zero or negative version is stored as 1 in memory.
            data.schemaVersion = normalizeSchemaVersion(tag);

            var homesTag = tag.getListOrEmpty("homes");
            for (int i = 0; i < homesTag.size(); i++) {
                // A list element that is not a compound gives an empty Optional and is skipped.
                CompoundTag homeTag = homesTag.getCompound(i).orElse(null);
                if (homeTag == null) {
                    continue;
                }

                try {
                    // An entry with no readable player UUID is dropped. If two entries share a
                    // UUID, the later one replaces the earlier in the map.
                    UUID playerId = homeTag.read("player", UUIDUtil.CODEC).orElse(null);
                    if (playerId == null) {
                        continue;
                    }

                    // A missing dimension falls back to the overworld, and parseLevelKey also maps
                    // an unparsable one to the overworld.
                    ResourceKey<Level> dimension = parseLevelKey(homeTag.getStringOr("dimension", Level.OVERWORLD.identifier().toString()));
                    // Missing coordinates, angles and timestamp read as zero, so a bare entry with
                    // only a player becomes a home at 0,0,0 in the overworld.
                    HomeData home = new HomeData(
                            sanitizeStoredHomeName(homeTag.getStringOr("name", DEFAULT_HOME_NAME)),
                            dimension,
                            homeTag.getDoubleOr("x", 0.0D),
                            homeTag.getDoubleOr("y", 0.0D),
                            homeTag.getDoubleOr("z", 0.0D),
                            homeTag.getFloatOr("yaw", 0.0F),
                            homeTag.getFloatOr("pitch", 0.0F),
                            homeTag.getLongOr("createdAt", 0L),
                            readOptionalString(homeTag, "lastKnownName")
                    );
                    data.homes.put(playerId, home);
                } catch (RuntimeException ignored) {
                    // Skip malformed entries to keep other records recoverable.
                }
            }

            var backsTag = tag.getListOrEmpty("backs");
            for (int i = 0; i < backsTag.size(); i++) {
                CompoundTag backTag = backsTag.getCompound(i).orElse(null);
                if (backTag == null) {
                    continue;
                }

                try {
                    // Back entries follow the same rules as homes: no UUID means skip, and a later
                    // duplicate wins.
                    UUID playerId = backTag.read("player", UUIDUtil.CODEC).orElse(null);
                    if (playerId == null) {
                        continue;
                    }

                    ResourceKey<Level> dimension = parseLevelKey(backTag.getStringOr("dimension", Level.OVERWORLD.identifier().toString()));
                    BackLocationStore.BackLocation back = new BackLocationStore.BackLocation(
                            dimension,
                            backTag.getDoubleOr("x", 0.0D),
                            backTag.getDoubleOr("y", 0.0D),
                            backTag.getDoubleOr("z", 0.0D),
                            backTag.getFloatOr("yaw", 0.0F),
                            backTag.getFloatOr("pitch", 0.0F),
                            backTag.getLongOr("deathAt", 0L)
                    );
                    data.backs.put(playerId, back);
                } catch (RuntimeException ignored) {
                    // Skip malformed entries to keep other records recoverable.
                }
            }

            return data;
        }

        private CompoundTag toTag() {
            CompoundTag tag = new CompoundTag();
            // Saving resets the in-memory version to 1, so a file loaded with version 3 is written
            // back as 1, and later snapshots report 1.
            schemaVersion = 1;
            tag.putInt("schemaVersion", schemaVersion);

            ListTag homesTag = new ListTag();
            // HashMap iteration order is unspecified, so the list order in the saved tag can
            // differ between saves; loading does not depend on it.
            for (Map.Entry<UUID, HomeData> entry : homes.entrySet()) {
                HomeData home = entry.getValue();
                CompoundTag homeTag = new CompoundTag();
                homeTag.store("player", UUIDUtil.CODEC, entry.getKey());
                homeTag.putString("name", home.name());
                homeTag.putString("dimension", home.dimension().identifier().toString());
                homeTag.putDouble("x", home.x());
                homeTag.putDouble("y", home.y());
                homeTag.putDouble("z", home.z());
                homeTag.putFloat("yaw", home.yaw());
                homeTag.putFloat("pitch", home.pitch());
                // Written under the key createdAt, which fromTag reads back into the same
                // constructor slot.
                homeTag.putLong("createdAt", home.createdAtMillis());
                homeTag.putString("lastKnownName", home.lastKnownName());
                homesTag.add(homeTag);
            }
            tag.put("homes", homesTag);

            ListTag backsTag = new ListTag();
            for (Map.Entry<UUID, BackLocationStore.BackLocation> entry : backs.entrySet()) {
                BackLocationStore.BackLocation back = entry.getValue();
                CompoundTag backTag = new CompoundTag();
                backTag.store("player", UUIDUtil.CODEC, entry.getKey());
                backTag.putString("dimension", back.dimension().identifier().toString());
                backTag.putDouble("x", back.x());
                backTag.putDouble("y", back.y());
                backTag.putDouble("z", back.z());
                backTag.putFloat("yaw", back.yaw());
                backTag.putFloat("pitch", back.pitch());
                // Stored as deathAt, which is the key fromTag reads for the back location's
                // timestamp.
                backTag.putLong("deathAt", back.deathAtMillis());
                backsTag.add(backTag);
            }
            tag.put("backs", backsTag);
            return tag;
        }

        private static int normalizeSchemaVersion(CompoundTag tag) {
            int value = tag.getIntOr("schemaVersion", 1);
            // Example: a stored value of 0 or -4 becomes 1, and a stored 2 stays 2.
            return value > 0 ? value : 1;
        }

        private static String sanitizeStoredHomeName(String rawName) {
            // Example: "  Base " becomes "Base", while null, "" and "   " all become
            // DEFAULT_HOME_NAME.
            String trimmed = rawName == null ? "" : rawName.trim();
            return trimmed.isEmpty() ? DEFAULT_HOME_NAME : trimmed;
        }

        private static String readOptionalString(CompoundTag tag, String key) {
            // An absent key reads as an empty string rather than null, so HomeData never receives
            // null here.
            return tag.getStringOr(key, "");
        }

        private static ResourceKey<Level> parseLevelKey(String value) {
            // tryParse returns null when the text is not a valid identifier, and such a value is
            // then mapped to the overworld rather than failing the entry.
            Identifier location = Identifier.tryParse(value);
            if (location == null) {
                location = Level.OVERWORLD.identifier();
            }
            return ResourceKey.create(Registries.DIMENSION, location);
        }
    }
}
