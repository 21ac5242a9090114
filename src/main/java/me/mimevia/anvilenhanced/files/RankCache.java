/*
 * Reads one group's too-expensive limit and maximum enchantment levels from ranks.<group>. Only
 * enchantments listed there get a limit; the test shows that an unlisted one keeps the game's
 * result.
 */
package me.mimevia.anvilenhanced.files;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;

/**
 * One group's settings under ranks.&lt;group&gt; in config.yml.
 */
public class RankCache {

    private final int tooExpensiveLimit;

    /**
     * Enchantment key to the group's maximum level.
     */
    private final Map<String, Integer> mapEnchant = new HashMap<>();

    public RankCache(FileConfiguration config, String group) {
        tooExpensiveLimit = config.getInt("ranks." + group + ".too-expensive-limit");
        ConfigurationSection enchants = config.getConfigurationSection("ranks." + group + ".enchants");
        // getKeys(false) gives direct children only, so each key is an enchantment key such as
        // sharpness, mapped to its level.
        for (String enchant : enchants.getKeys(false))
            mapEnchant.put(enchant, enchants.getInt(enchant));
    }

    public int getTooExpensiveLimit() {
        return tooExpensiveLimit;
    }

    public Map<String, Integer> getMapEnchant() {
        return mapEnchant;
    }

}
