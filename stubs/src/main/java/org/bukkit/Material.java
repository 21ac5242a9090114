// Stand-in for the Bukkit API, used to run the plug-in here; not the real server.
package org.bukkit;

public enum Material {
    ENCHANTED_BOOK, DIAMOND_SWORD, DIAMOND_PICKAXE, DIAMOND_CHESTPLATE, IRON_SPEAR
}
