/*
 * Keeps each player's named homes in TeleportDataStorage. Names are checked and trimmed by
 * normalizeName, then stored under a lower-cased key from normalizedKey, while the stored record
 * keeps the trimmed casing for display. Every lookup, delete and rename normalizes its input the
 * same way, so "Base", " base " and "BASE" all reach one entry.
 */
package org.quatelor.stellarrtp.home;

import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.UUID;
import java.util.regex.Pattern;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.quatelor.stellarrtp.data.TeleportDataStorage;

public final class HomeManager {
    public static final int MAX_HOME_NAME_LENGTH = 32;
    public static final String DEFAULT_HOME_NAME = "home";
    /**
     * Allows only ASCII letters, digits, underscore and hyphen, so any space inside a name fails
     * the match.
     */
    private static final Pattern HOME_NAME_PATTERN = Pattern.compile("[A-Za-z0-9_-]+");

    private final TeleportDataStorage dataStorage;

    public HomeManager(TeleportDataStorage dataStorage) {
        this.dataStorage = dataStorage;
    }

    /**
     * Captures the player's current dimension, position, yaw, pitch, wall-clock time and name
     * string, then stores them through saveHome so the same name rules apply.
     */
    public HomeData setHome(MinecraftServer server, ServerPlayer player, String name) {
        HomeData data = new HomeData(
                name,
                player.level().dimension(),
                player.getX(),
                player.getY(),
                player.getZ(),
                player.getYRot(),
                player.getXRot(),
                System.currentTimeMillis(),
                player.getName().getString()
        );
        return saveHome(server, player.getUUID(), data);
    }

    /**
     * A name that fails validation is not rejected here. It is saved as "home" and overwrites any
     * existing default home, so callers that want an error must check normalizeHomeName first.
     * Returns the stored copy: " Base " comes back as "Base", stored under key "base".
     */
    public HomeData saveHome(MinecraftServer server, UUID playerId, HomeData homeData) {
        String normalizedName = normalizeHomeName(homeData.name()).orElse(DEFAULT_HOME_NAME);
        HomeData normalizedHome = new HomeData(
                normalizedName,
                homeData.dimension(),
                homeData.x(),
                homeData.y(),
                homeData.z(),
                homeData.yaw(),
                homeData.pitch(),
                homeData.createdAtMillis(),
                homeData.lastKnownName()
        );
        dataStorage.setHome(server, playerId, normalizedKey(normalizedName), normalizedHome);
        return normalizedHome;
    }

    public Optional<HomeData> getHome(MinecraftServer server, UUID playerId) {
        return dataStorage.getHome(server, playerId);
    }

    /**
     * An invalid requested name gives empty without calling storage, and a blank one looks up the
     * default "home".
     */
    public Optional<HomeData> getHome(MinecraftServer server, UUID playerId, String requestedName) {
        return normalizeHomeName(requestedName)
                .flatMap(normalizedName -> dataStorage.getHome(server, playerId, normalizedKey(normalizedName)));
    }

    /**
     * Sorts on the lower-cased name only, so "alpha", "Beta" and "gamma" keep that order whatever
     * their case.
     */
    public List<String> listHomeNames(MinecraftServer server, UUID playerId) {
        return dataStorage.getHomes(server, playerId).values().stream()
                .map(HomeData::name)
                .sorted(Comparator.comparing(name -> name.toLowerCase(Locale.ROOT)))
                .toList();
    }

    /**
     * Returns false for an invalid name without touching storage; otherwise returns whatever
     * removeHome reports.
     */
    public boolean deleteHome(MinecraftServer server, UUID playerId, String requestedName) {
        return normalizeHomeName(requestedName)
                .map(normalizedName -> dataStorage.removeHome(server, playerId, normalizedKey(normalizedName)))
                .orElse(false);
    }

    public boolean renameHome(MinecraftServer server, UUID playerId, String oldName, String newName) {
        Optional<String> normalizedOld = normalizeHomeName(oldName);
        Optional<String> normalizedNew = normalizeHomeName(newName);
        if (normalizedOld.isEmpty() || normalizedNew.isEmpty()) {
            return false;
        }

        String oldKey = normalizedKey(normalizedOld.get());
        String newKey = normalizedKey(normalizedNew.get());
        // Names that differ only by case share a key. Renaming "Base" to "BASE" therefore succeeds
        // whenever the home exists, but the stored display name is left unchanged.
        if (oldKey.equals(newKey)) {
            return dataStorage.getHome(server, playerId, oldKey).isPresent();
        }

        Optional<HomeData> existing = dataStorage.getHome(server, playerId, oldKey);
        // Never overwrites: the rename fails when the source is missing or the target key is
        // already taken.
        if (existing.isEmpty() || dataStorage.getHome(server, playerId, newKey).isPresent()) {
            return false;
        }

        HomeData home = existing.get();
        HomeData renamed = new HomeData(
                normalizedNew.get(),
                home.dimension(),
                home.x(),
                home.y(),
                home.z(),
                home.yaw(),
                home.pitch(),
                home.createdAtMillis(),
                home.lastKnownName()
        );
        // Uses two separate storage calls, removing the old entry before writing the new one; the
        // creation time is carried over.
        dataStorage.removeHome(server, playerId, oldKey);
        dataStorage.setHome(server, playerId, newKey, renamed);
        return true;
    }

    public Optional<String> normalizeHomeName(String rawName) {
        return normalizeName(rawName);
    }

    /**
     * Compares against the stored display name, ignoring case. A blank request matches a home
     * named "home", and an invalid request never matches.
     */
    public boolean matchesRequestedName(HomeData homeData, String requestedName) {
        return normalizeHomeName(requestedName)
                .map(normalized -> normalized.equalsIgnoreCase(homeData.name()))
                .orElse(false);
    }

    /**
     * Trims first, so " a " is valid. Null or blank input maps to "home"; more than 32 trimmed
     * characters, or any disallowed character, gives empty. A valid result keeps its original
     * case.
     */
    public static Optional<String> normalizeName(String rawName) {
        String trimmed = rawName == null ? "" : rawName.trim();
        if (trimmed.isEmpty()) {
            return Optional.of(DEFAULT_HOME_NAME);
        }
        if (trimmed.length() > MAX_HOME_NAME_LENGTH) {
            return Optional.empty();
        }
        if (!HOME_NAME_PATTERN.matcher(trimmed).matches()) {
            return Optional.empty();
        }
        return Optional.of(trimmed);
    }

    /**
     * Invalid input collapses to the "home" key, so "my base" becomes "home" and callers must
     * validate before relying on it. Lower-casing with Locale.ROOT keeps keys the same whatever
     * the server locale.
     */
    public static String normalizedKey(String name) {
        return normalizeName(name).orElse(DEFAULT_HOME_NAME).toLowerCase(Locale.ROOT);
    }
}
