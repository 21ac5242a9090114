// Stand-in for Vault's Permission service, used to run the plug-in here; not the real Vault.
package net.milkbowl.vault.permission;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;

public class Permission {

    private final Map<UUID, String> primaryGroups = new HashMap<>();

    /** The group the stand-in server set for the player, "default" until one is set. */
    public String getPrimaryGroup(Player player) {
        return primaryGroups.getOrDefault(player.getUniqueId(), "default");
    }

    public void setPrimaryGroup(Player player, String group) {
        primaryGroups.put(player.getUniqueId(), group);
    }
}
