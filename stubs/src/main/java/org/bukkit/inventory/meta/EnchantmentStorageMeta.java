// Stand-in for the Bukkit API, used to run the plug-in here; not the real server.
// The meta of an ENCHANTED_BOOK: its enchantments are stored, not applied.
package org.bukkit.inventory.meta;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.enchantments.Enchantment;

public class EnchantmentStorageMeta extends ItemMeta {

    private Map<Enchantment, Integer> stored = new LinkedHashMap<>();

    public Map<Enchantment, Integer> getStoredEnchants() {
        return new LinkedHashMap<>(stored);
    }

    public int getStoredEnchantLevel(Enchantment enchantment) {
        return stored.getOrDefault(enchantment, 0);
    }

    public boolean hasStoredEnchant(Enchantment enchantment) {
        return stored.containsKey(enchantment);
    }

    public boolean hasConflictingStoredEnchant(Enchantment enchantment) {
        return conflicts(stored, enchantment);
    }

    public boolean addStoredEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        stored.put(enchantment, level);
        return true;
    }

    @Override
    public EnchantmentStorageMeta copy() {
        EnchantmentStorageMeta copy = (EnchantmentStorageMeta) super.copy();
        copy.stored = getStoredEnchants();
        return copy;
    }
}
