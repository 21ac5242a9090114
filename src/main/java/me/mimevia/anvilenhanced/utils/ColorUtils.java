package me.mimevia.anvilenhanced.utils;

import org.bukkit.ChatColor;

public class ColorUtils {

    /**
     * Turns the '&amp;' colour codes of a text into the game's colour codes.
     */
    public static String applyColor(String text) {
        return ChatColor.translateAlternateColorCodes('&', text);
    }

}
