// Stand-in for the Bukkit API, used to run the plug-in here; not the real server.
package org.bukkit.entity;

public interface HumanEntity {
}
