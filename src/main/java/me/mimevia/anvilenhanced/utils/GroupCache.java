/*
 * Keeps the config's "groups" string list in one static field, filled by cacheGroups and read by
 * getCachedGroups.
 */
package me.mimevia.anvilenhanced.utils;

import java.util.List;

import org.bukkit.configuration.file.FileConfiguration;

public class GroupCache {

    private static List<String> cachedGroups;

    public static void cacheGroups(FileConfiguration config) {
        cachedGroups = config.getStringList("groups");
    }

    public static List<String> getCachedGroups() {
        // Returns null until cacheGroups has been called.
        return cachedGroups;
    }

}
