// Stand-in for the game's SavedDataStorage: saved data under <world>/data/<namespace>/<path>.dat,
// read when first asked for and written back when dirty.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public class SavedDataStorage {
    private static final Logger LOGGER = Logger.getLogger(SavedDataStorage.class.getName());
    /**
     * A fixed number here; the game writes its current data version.
     */
    private static final int DATA_VERSION = 1;

    private final Path dataFolder;
    private final Map<SavedDataType<?>, SavedData> cache = new LinkedHashMap<>();

    public SavedDataStorage(Path dataFolder) {
        this.dataFolder = dataFolder;
    }

    /**
     * Null when there is no file, or when the file cannot be read.
     */
    public <T extends SavedData> T get(SavedDataType<T> type) {
        SavedData cached = this.cache.get(type);
        if (cached != null) {
            return castData(cached);
        }
        Path file = this.file(type);
        if (Files.notExists(file)) {
            return null;
        }
        try {
            // The type's dataFixType is ignored here; the game upgrades older files through its
            // data fixer before decoding.
            T data = type.codec().decode(NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap()).getCompound("data").orElseThrow());
            this.cache.put(type, data);
            return data;
        } catch (IOException | RuntimeException exception) {
            LOGGER.log(Level.SEVERE, "Error loading saved data " + file, exception);
            return null;
        }
    }

    public <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
        T existing = this.get(type);
        if (existing != null) {
            return existing;
        }
        T created = type.constructor().get();
        this.set(type, created);
        return created;
    }

    public <T extends SavedData> void set(SavedDataType<T> type, T data) {
        this.cache.put(type, data);
        data.setDirty();
    }

    public void saveAll() {
        for (Map.Entry<SavedDataType<?>, SavedData> entry : this.cache.entrySet()) {
            if (entry.getValue().isDirty()) {
                this.save(entry.getKey(), entry.getValue());
            }
        }
    }

    private <T extends SavedData> void save(SavedDataType<T> type, SavedData data) {
        CompoundTag root = new CompoundTag();
        root.put("data", type.codec().encode(castData(data)));
        root.putInt("DataVersion", DATA_VERSION);
        try {
            NbtIo.writeCompressed(root, this.file(type));
            data.setDirty(false);
        } catch (IOException exception) {
            LOGGER.log(Level.SEVERE, "Could not save data " + type.id(), exception);
        }
    }

    private Path file(SavedDataType<?> type) {
        return type.id().withSuffix(".dat").resolveAgainst(this.dataFolder);
    }

    @SuppressWarnings("unchecked")
    private static <T extends SavedData> T castData(SavedData data) {
        return (T) data;
    }
}
