// Stand-in for the Bukkit API, used to run the plug-in here; not the real server.
package org.bukkit;

import java.util.logging.Logger;

public final class Bukkit {

    public static Logger getLogger() {
        return Logger.getLogger("Minecraft");
    }
}
