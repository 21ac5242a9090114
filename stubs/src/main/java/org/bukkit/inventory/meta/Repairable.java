// Stand-in for the Bukkit API, used to run the plug-in here; not the real server.
package org.bukkit.inventory.meta;

public interface Repairable {

    int getRepairCost();

    void setRepairCost(int cost);
}
