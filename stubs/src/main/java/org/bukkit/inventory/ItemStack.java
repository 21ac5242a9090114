// Stand-in for the Bukkit API, used to run the plug-in here; not the real server.
package org.bukkit.inventory;

import java.util.Map;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {

    private final Material type;
    /** Null until meta is set: the item then has none. */
    private ItemMeta meta;

    public ItemStack(Material type) {
        this.type = type;
    }

    public Material getType() {
        return type;
    }

    public boolean hasItemMeta() {
        return meta != null;
    }

    /** A copy: changes show on the item only through setItemMeta. */
    public ItemMeta getItemMeta() {
        if (meta != null)
            return meta.copy();
        return type == Material.ENCHANTED_BOOK ? new EnchantmentStorageMeta() : new ItemMeta();
    }

    public boolean setItemMeta(ItemMeta itemMeta) {
        meta = itemMeta == null ? null : itemMeta.copy();
        return true;
    }

    public Map<Enchantment, Integer> getEnchantments() {
        return getItemMeta().getEnchants();
    }

    public int getEnchantmentLevel(Enchantment enchantment) {
        return getEnchantments().getOrDefault(enchantment, 0);
    }

    public boolean containsEnchantment(Enchantment enchantment) {
        return getEnchantments().containsKey(enchantment);
    }

    public void addUnsafeEnchantment(Enchantment enchantment, int level) {
        ItemMeta itemMeta = getItemMeta();
        itemMeta.addEnchant(enchantment, level, true);
        setItemMeta(itemMeta);
    }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type);
        copy.setItemMeta(meta);
        return copy;
    }
}
