/*
 * Reads the four anvil switches and the cost text once into final fields, so config.yml edits take
 * effect only when a new ConfigCache is built, which onEnable does.
 */
package me.mimevia.anvilenhanced.files;

import org.bukkit.configuration.file.FileConfiguration;

/**
 * The config.yml switches, read once at enable.
 */
public class ConfigCache {

    /**
     * When false, '&' codes in a rename stay literal even for a player with the colour permission,
     * as the test shows.
     */
    private final boolean anvilColorEnabled;
    private final boolean tooExpensiveEnabled;
    private final boolean costTextEnabled;
    private final String costText;

    public ConfigCache(FileConfiguration config) {
        anvilColorEnabled = config.getBoolean("anvil-color");
        tooExpensiveEnabled = config.getBoolean("too-expensive");
        costTextEnabled = config.getBoolean("cost-text-enabled");
        costText = config.getString("cost-text");
    }

    public boolean isAnvilColorEnabled() {
        return anvilColorEnabled;
    }

    public boolean isTooExpensiveEnabled() {
        return tooExpensiveEnabled;
    }

    public boolean isCostTextEnabled() {
        return costTextEnabled;
    }

    public String getCostText() {
        return costText;
    }

}
