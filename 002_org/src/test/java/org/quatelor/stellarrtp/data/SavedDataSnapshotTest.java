/*
 * Reads hand-built NBT through SavedDataTeleportDataStorage.readSnapshotForTests to check how
 * saved back locations and homes are read: legacy keys and defaults, skipping of malformed
 * entries, same-named homes, and the schema version the snapshot reports.
 */
package org.quatelor.stellarrtp.data;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;
import org.quatelor.stellarrtp.back.BackLocationStore;
import org.quatelor.stellarrtp.home.HomeData;

class SavedDataSnapshotTest {
    private final UUID player = UUID.randomUUID();

    /**
     * Builds one list entry for this test's player, with the UUID stored through its codec, a name
     * only when given, and an x coordinate that shows which entry survived.
     */
    private CompoundTag entry(String name, double x) {
        CompoundTag entry = new CompoundTag();
        entry.store("player", UUIDUtil.CODEC, this.player);
        if (name != null) {
            entry.putString("name", name);
        }
        entry.putDouble("x", x);
        return entry;
    }

    @Test
    void oldBackEntriesReadDeathAtAndDefaultToADeathSource() {
        CompoundTag back = this.entry(null, 4.0D);
        // The entry has deathAt as its only time key and no source, so the reader takes deathAt as
        // the recorded time and DEATH as the source.
        back.putLong("deathAt", 1234L);
        back.putString("dimension", "minecraft:the_nether");
        ListTag backs = new ListTag();
        backs.add(back);
        CompoundTag tag = new CompoundTag();
        tag.put("backs", backs);

        BackLocationStore.BackLocation read = SavedDataTeleportDataStorage.readSnapshotForTests(tag).backLocations().get(this.player);

        assertEquals(1234L, read.recordedAtMillis());
        assertEquals(BackLocationStore.BackSource.DEATH, read.source());
        assertEquals(Level.NETHER, read.dimension());
        // The tag carries no schemaVersion, yet the snapshot reports the current one.
        assertEquals(TeleportDataVersion.CURRENT, SavedDataTeleportDataStorage.readSnapshotForTests(tag).schemaVersion());
    }

    @Test
    void badEntriesAreSkippedAndTheFirstOfTwoSameNamedHomesKept() {
        ListTag homes = new ListTag();
        // The string element and the compound without a player are both dropped; Base and base
        // name the same home, so only the first, with x 1.0, is kept under the lower-case key with
        // its name as written.
        homes.add(new StringTag("not a compound"));
        CompoundTag withoutPlayer = new CompoundTag();
        withoutPlayer.putString("name", "lost");
        homes.add(withoutPlayer);
        homes.add(this.entry("Base", 1.0D));
        homes.add(this.entry("base", 2.0D));
        homes.add(this.entry("bad name!", 3.0D));
        CompoundTag tag = new CompoundTag();
        tag.put("homes", homes);
        // A negative stored version still reads as the current one.
        tag.putInt("schemaVersion", -1);

        TeleportDataSnapshot snapshot = SavedDataTeleportDataStorage.readSnapshotForTests(tag);

        // One entry in the homes map: the only player whose entries were readable.
        assertEquals(1, snapshot.homes().size());
        HomeData base = snapshot.homes().get(this.player).get("base");
        assertEquals("Base", base.name());
        assertEquals(1.0D, base.x());
        // A stored name that is no valid home name is read as the default home.
        assertEquals(3.0D, snapshot.homes().get(this.player).get("home").x());
        assertEquals(TeleportDataVersion.CURRENT, snapshot.schemaVersion());
    }
}
