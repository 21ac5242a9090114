// Stand-in for the Bukkit API, used to run the plug-in here; not the real server.
// Every meta here is Repairable.
package org.bukkit.inventory.meta;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.enchantments.Enchantment;

public class ItemMeta implements Repairable, Cloneable {

    private String displayName = "";
    private Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
    private int repairCost;

    /** "" when none is set. */
    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String name) {
        displayName = name == null ? "" : name;
    }

    public Map<Enchantment, Integer> getEnchants() {
        return new LinkedHashMap<>(enchants);
    }

    /**
     * Ignores ignoreLevelRestriction and always returns true, unlike Bukkit, which returns false
     * when the level is out of range without that flag or leaves the meta unchanged.
     */
    public boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        enchants.put(enchantment, level);
        return true;
    }

    public boolean hasConflictingEnchant(Enchantment enchantment) {
        return conflicts(enchants, enchantment);
    }

    static boolean conflicts(Map<Enchantment, Integer> enchants, Enchantment enchantment) {
        return enchants.keySet().stream().anyMatch(enchantment::conflictsWith);
    }

    @Override
    public int getRepairCost() {
        return repairCost;
    }

    @Override
    public void setRepairCost(int cost) {
        repairCost = cost;
    }

    public ItemMeta copy() {
        try {
            ItemMeta copy = (ItemMeta) clone();
            copy.enchants = getEnchants();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
