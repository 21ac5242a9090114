/*
 * Enables the plug-in: saves and reads config.yml into ConfigCache, the group cache and the
 * per-group RankCaches, fetches Vault's Permission service and registers PrepareAnvil. The
 * instance and the service sit in static fields that VaultHandler reads, so both are null until
 * onEnable runs.
 */
package me.mimevia.anvilenhanced;

import me.mimevia.anvilenhanced.events.PrepareAnvil;
import me.mimevia.anvilenhanced.files.ConfigCache;
import me.mimevia.anvilenhanced.files.RankCacheManager;
import me.mimevia.anvilenhanced.utils.GroupCache;

import net.milkbowl.vault.permission.Permission;

import org.bukkit.plugin.java.JavaPlugin;

public class AnvilEnhanced extends JavaPlugin {

    private static AnvilEnhanced plugin;

    private static Permission permissions;

    private ConfigCache configCache;

    @Override
    public void onEnable() {
        plugin = this;
        saveDefaultConfig();
        configCache = new ConfigCache(getConfig());
        GroupCache.cacheGroups(getConfig());
        // Must follow cacheGroups, since cacheRanks makes a RankCache only for each group that
        // getCachedGroups returns.
        RankCacheManager.cacheRanks(getConfig());
        // Vault is a hard dependency (plugin.yml), so its Permission service is registered.
        permissions = getServer().getServicesManager().getRegistration(Permission.class).getProvider();
        getServer().getPluginManager().registerEvents(new PrepareAnvil(this), this);
    }

    public static AnvilEnhanced getPlugin() {
        return plugin;
    }

    public static Permission getPermissions() {
        return permissions;
    }

    public ConfigCache getConfigCache() {
        return configCache;
    }

}
