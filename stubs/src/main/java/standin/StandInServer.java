// Stand-in server, used to run the plug-in here: it loads the plug-in's jar as a server does,
// puts one player at an anvil and fires the anvil's events from lines read on standard input.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.milkbowl.vault.permission.Permission;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Server;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.PrepareAnvilEvent;
import org.bukkit.inventory.AnvilInventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.Repairable;

public class StandInServer {

    private final Server server;
    private final Player player = new Player();
    private InventoryView anvil;

    /** A server in the given folder with the plug-in jar loaded and enabled. */
    public StandInServer(File folder, File jar) throws Exception {
        server = new Server(folder);
        server.loadPlugin(jar);
        anvil = new InventoryView(player, new AnvilInventory(""));
    }

    public static void main(String[] args) throws Exception {
        StandInServer standIn = new StandInServer(new File("."), new File(args[0]));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null; line = in.readLine())
            for (String out : standIn.handle(line))
                System.out.println(out);
    }

    /** Runs one input line; returns the messages the player was sent, then the line's own answer. */
    public List<String> handle(String line) {
        List<String> out = new ArrayList<>();
        String[] words = line.trim().split("\\s+", 5);
        try {
            switch (words[0]) {
                case "group" -> server.getServicesManager().getRegistration(Permission.class).getProvider().setPrimaryGroup(player, words[1]);
                case "perm" -> player.addPermission(words[1]);
                case "close" -> server.getPluginManager().callEvent(new InventoryCloseEvent(anvil));
                case "anvil" -> out.add(anvil(words));
                case "" -> { }
                default -> out.add("error: unknown command " + words[0]);
            }
        } catch (RuntimeException e) {
            out.add("error: " + e);
        }
        out.addAll(0, player.takeMessages());
        return out;
    }

    /** anvil LEFT RIGHT COST [RENAME TEXT…]: fires a PrepareAnvilEvent and describes its result. */
    private String anvil(String[] words) {
        ItemStack left = item(words[1]);
        String renameText = words.length > 4 ? words[4] : ChatColor.stripColor(left.getItemMeta().getDisplayName());
        // The game's own result: the left item, named with the rename text when one was given.
        ItemStack result = left.clone();
        if (words.length > 4) {
            ItemMeta meta = result.getItemMeta();
            meta.setDisplayName(renameText);
            result.setItemMeta(meta);
        }
        AnvilInventory inventory = new AnvilInventory(renameText);
        inventory.setItem(0, left);
        inventory.setItem(1, words[2].equals("-") ? null : item(words[2]));
        inventory.setItem(2, result);
        inventory.setRepairCost(Integer.parseInt(words[3]));
        anvil = new InventoryView(player, inventory);
        PrepareAnvilEvent event = new PrepareAnvilEvent(anvil, result);
        server.getPluginManager().callEvent(event);
        ItemStack item = event.getResult();
        ItemMeta meta = item.getItemMeta();
        return "result: " + item.getType() + " name=\"" + meta.getDisplayName() + "\" enchants="
                + (meta instanceof EnchantmentStorageMeta book ? book.getStoredEnchants() : meta.getEnchants())
                + " repair=" + ((Repairable) meta).getRepairCost() + " cost=" + inventory.getRepairCost();
    }

    /** MATERIAL[,key=value…]: name= a display name with '&' codes, repair= its prior-work penalty, else an enchantment. */
    private static ItemStack item(String text) {
        String[] parts = text.split(",");
        ItemStack item = new ItemStack(Material.valueOf(parts[0]));
        ItemMeta meta = item.getItemMeta();
        for (int i = 1; i < parts.length; i++) {
            String[] pair = parts[i].split("=", 2);
            if (pair[0].equals("name"))
                meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', pair[1]));
            else if (pair[0].equals("repair"))
                meta.setRepairCost(Integer.parseInt(pair[1]));
            else {
                Enchantment enchantment = Objects.requireNonNull(Enchantment.getByKey(NamespacedKey.minecraft(pair[0])), "unknown enchantment " + pair[0]);
                if (meta instanceof EnchantmentStorageMeta book)
                    book.addStoredEnchant(enchantment, Integer.parseInt(pair[1]), true);
                else
                    meta.addEnchant(enchantment, Integer.parseInt(pair[1]), true);
            }
        }
        if (parts.length > 1)
            item.setItemMeta(meta);
        return item;
    }
}
