/*
 * Keeps the config's "groups" string list in a static field so callers can read it without
 * re-reading the configuration.
 */
package me.mimevia.anvilenhanced.utils;

import java.util.List;

import org.bukkit.configuration.file.FileConfiguration;

public class YamlCache {

	/**
	 * Stays null until cacheGroups is first called; each later call replaces it.
	 */
	private static List<String> cachedGroups;

	public static void cacheGroups(FileConfiguration config) {
		YamlCache.cachedGroups = config.getStringList("groups");
	}

	public static List<String> getCachedGroups() {
		return cachedGroups;
	}
}
