// Stand-in for the Bukkit API, used to run the plug-in here; not the real server.
package org.bukkit.inventory;

import org.bukkit.event.inventory.InventoryType;

/** Slots 0 and 1 are the inputs, 2 the result. */
public class AnvilInventory extends Inventory {

    private final String renameText;
    private int repairCost;

    /** An anvil whose name field holds renameText, as the player's client sent it. */
    public AnvilInventory(String renameText) {
        super(InventoryType.ANVIL, 3);
        this.renameText = renameText;
    }

    public String getRenameText() {
        return renameText;
    }

    public int getRepairCost() {
        return repairCost;
    }

    public void setRepairCost(int repairCost) {
        this.repairCost = repairCost;
    }
}
