// Stand-in for the Bukkit API, used to run the plug-in here; not the real server.
// A handful of real enchantments with their vanilla maximum levels, items and conflicts.
package org.bukkit.enchantments;

import static org.bukkit.Material.*;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;

public final class Enchantment {

    private static final Map<String, Enchantment> BY_KEY = new HashMap<>();

    static {
        new Enchantment("sharpness", 5, "damage", DIAMOND_SWORD);
        new Enchantment("smite", 5, "damage", DIAMOND_SWORD);
        new Enchantment("efficiency", 5, null, DIAMOND_PICKAXE);
        new Enchantment("fortune", 3, "drops", DIAMOND_PICKAXE);
        new Enchantment("silk_touch", 1, "drops", DIAMOND_PICKAXE);
        new Enchantment("protection", 4, "protection", DIAMOND_CHESTPLATE);
        new Enchantment("fire_protection", 4, "protection", DIAMOND_CHESTPLATE);
        // Newer than the plug-in: Constants has no field for it.
        new Enchantment("lunge", 3, null, IRON_SPEAR);
        new Enchantment("unbreaking", 3, null, DIAMOND_SWORD, DIAMOND_PICKAXE, DIAMOND_CHESTPLATE, IRON_SPEAR);
        new Enchantment("mending", 1, null, DIAMOND_SWORD, DIAMOND_PICKAXE, DIAMOND_CHESTPLATE, IRON_SPEAR);
    }

    private final NamespacedKey key;
    private final int maxLevel;
    /** Enchantments of one exclusive set conflict with each other. */
    private final String exclusiveSet;
    private final List<Material> items;

    private Enchantment(String key, int maxLevel, String exclusiveSet, Material... items) {
        this.key = NamespacedKey.minecraft(key);
        this.maxLevel = maxLevel;
        this.exclusiveSet = exclusiveSet;
        this.items = List.of(items);
        BY_KEY.put(key, this);
    }

    public static Enchantment getByKey(NamespacedKey key) {
        return BY_KEY.get(key.getKey());
    }

    public NamespacedKey getKey() {
        return key;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    public boolean canEnchantItem(ItemStack item) {
        return items.contains(item.getType());
    }

    public boolean conflictsWith(Enchantment other) {
        return other != this && exclusiveSet != null && exclusiveSet.equals(other.exclusiveSet);
    }

    @Override
    public String toString() {
        return key.getKey();
    }
}
