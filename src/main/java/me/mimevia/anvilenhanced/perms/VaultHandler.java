package me.mimevia.anvilenhanced.perms;

import java.util.List;

import me.mimevia.anvilenhanced.AnvilEnhanced;

import org.bukkit.entity.Player;

/**
 * Class used to handle the permission plugin
 */
public class VaultHandler {

    /**
     * Get the player group as a string
     *
     * @param player Command executor (player)
     * @return the configured group matching the player's primary group, or null if none matches
     */
    public String playerGroup(Player player) {
        List<String> groupList = AnvilEnhanced.getPlugin().getConfig().getStringList("groups");

        for (String group : groupList) {
            // Comparison is case-sensitive, so a configured name must match the primary group
            // exactly.
            if (group.equals(AnvilEnhanced.getPermissions().getPrimaryGroup(player)))
                return group;
        }

        // Also reached when the groups list is empty or missing.
        return null;
    }

}
