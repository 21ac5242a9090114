// Stand-in for the Bukkit API, used to run the plug-in here; not the real server.
package org.bukkit;

import java.util.regex.Pattern;

public final class ChatColor {

    private static final char COLOR_CHAR = '\u00A7';

    private static final Pattern CODE = Pattern.compile("(?i)" + COLOR_CHAR + "[0-9a-fk-orx]");

    public static String stripColor(String input) {
        return input == null ? null : CODE.matcher(input).replaceAll("");
    }

    public static String translateAlternateColorCodes(char altColorChar, String text) {
        return Pattern.compile(Pattern.quote(String.valueOf(altColorChar)) + "(?i)([0-9a-fk-orx])").matcher(text)
                .replaceAll(code -> COLOR_CHAR + code.group(1).toLowerCase());
    }
}
