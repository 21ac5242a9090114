/*
 * Holds one RankCache per group name in a static map shared by all callers. cacheRanks clears it
 * first, so calling it again rebuilds the map from the current config and groups rather than
 * adding to it.
 */
package me.mimevia.anvilenhanced.files;

import java.util.HashMap;
import java.util.Map;

import me.mimevia.anvilenhanced.utils.GroupCache;

import org.bukkit.configuration.file.FileConfiguration;

public class RankCacheManager {

    /**
     * Group name to its settings, filled at enable for each cached group.
     */
    private static final Map<String, RankCache> rank = new HashMap<>();

    public static void cacheRanks(FileConfiguration config) {
        rank.clear();
        for (String group : GroupCache.getCachedGroups())
            rank.put(group, new RankCache(config, group));
    }

    public static Map<String, RankCache> getRank() {
        return rank;
    }

}
