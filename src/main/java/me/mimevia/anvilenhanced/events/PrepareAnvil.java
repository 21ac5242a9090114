/*
 * Rewrites the anvil result each time an anvil is prepared. A rename either keeps the left item's
 * formatted name or applies color codes, depending on permissions. Enchantments are then re-merged
 * with levels capped by the rank of the player's Vault group, and each merged enchantment can add
 * a surcharge for levels above the vanilla maximum before the result's prior-work penalty and the
 * anvil cost are set. When the cost reaches the rank's limit, a configured message is sent, paced
 * by a per-player counter and a once-only set; closing an anvil clears the counter but not the
 * set.
 */
package me.mimevia.anvilenhanced.events;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Objects;
import java.util.UUID;

import me.mimevia.anvilenhanced.AnvilEnhanced;
import me.mimevia.anvilenhanced.constants.Constants;
import me.mimevia.anvilenhanced.files.RankCache;
import me.mimevia.anvilenhanced.files.RankCacheManager;
import me.mimevia.anvilenhanced.perms.VaultHandler;
import me.mimevia.anvilenhanced.utils.ColorUtils;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.inventory.PrepareAnvilEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.Repairable;
import org.jetbrains.annotations.NotNull;

public class PrepareAnvil implements Listener {

    private final AnvilEnhanced plugin;

    /**
     * Counts over-limit prepare events per player; values cycle between 1 and 3 and decide when
     * the cost message repeats. The entry is dropped when that player closes an anvil.
     */
    HashMap<UUID, Integer> message = new HashMap<>();

    /**
     * Resolves the player's permission group name, which selects the rank whose enchant caps and
     * cost limit apply throughout the handler.
     */
    VaultHandler vaultHandler = new VaultHandler();

    public PrepareAnvil(AnvilEnhanced plugin) {
        this.plugin = plugin;
    }

    /**
     * Players who already got the message for a renamed item. An entry leaves only when the
     * repeated message is sent with the name unchanged, so closing the anvil keeps it.
     */
    HashSet<UUID> oneTime = new HashSet<>();

    @EventHandler
    public void onPrepareAnvil(@NotNull PrepareAnvilEvent event) {
        Player player = (Player) event.getView().getPlayer();
        UUID id = player.getUniqueId();

        // The result is read once and mutated in place by both the rename step and the enchant
        // step, so the enchant loops add to the already renamed item.
        ItemStack result = event.getResult();
        ItemStack leftItem = event.getInventory().getItem(0);
        ItemStack rightItem = event.getInventory().getItem(1);
        // Slot 2 is the output slot; the enchant step below runs only when all three slots hold
        // items.
        ItemStack outputItem = event.getInventory().getItem(2);

        boolean tooExpensiveEnabled = plugin.getConfigCache().isTooExpensiveEnabled();
        // Starts from the cost currently on the anvil. Each enchant loop adds a surcharge to it,
        // and the total both replaces the anvil cost and is tested against the rank limit.
        int enchantCost = event.getInventory().getRepairCost();
        boolean costTextEnabled = plugin.getConfigCache().isCostTextEnabled();
        String costText = plugin.getConfigCache().getCostText();

        String group = vaultHandler.playerGroup(player);

        // Looks up the rank by group name with no fallback; its limit is the threshold for the
        // cost message at the end.
        int maximumCost = RankCacheManager.getRank().get(group).getTooExpensiveLimit();

        // The rename only changes the result when color handling is enabled in config and the
        // rename box is not empty.
        if (result != null && plugin.getConfigCache().isAnvilColorEnabled()) {
            // Color meta
            if (result.hasItemMeta() && !Objects.equals(event.getInventory().getRenameText(), "")) {
                ItemMeta colorMeta = Objects.requireNonNull(result).getItemMeta();
                String renameText = Objects.requireNonNull(event.getInventory().getRenameText());
                String leftName = Objects.requireNonNull(Objects.requireNonNull(leftItem).getItemMeta()).getDisplayName();
                // Compared with the rename text because the box shows the name without color
                // codes; a match means the player did not retype it.
                String strippedLeftname = ChatColor.stripColor(leftName);

                String finalName;

                // Without the rename permission the old display name is put back and the cost is
                // zeroed, though the later check raises it to 1 when the right slot is empty.
                if (!player.hasPermission("anvilenhanced.rename")) {
                    event.getInventory().setRepairCost(0);
                    finalName = leftItem.getItemMeta().getDisplayName();
                } else {
                    if (rightItem == null)
                        event.getInventory().setRepairCost(1);
                    // Keeping the left item's own display name here preserves any colors it
                    // already has, which the plain rename text would lose.
                    if (strippedLeftname.equals(renameText)) {
                        finalName = leftItem.getItemMeta().getDisplayName();
                    } else {
                        // Color
                        if (player.hasPermission("anvilenhanced.color"))
                            finalName = ColorUtils.applyColor(event.getInventory().getRenameText());
                        else // No Color
                            finalName = renameText;
                    }
                }
                // Runs after both branches, so a rename with an empty right slot costs 1,
                // including the no-permission case.
                if (rightItem == null)
                    event.getInventory().setRepairCost(1);
                Objects.requireNonNull(colorMeta).setDisplayName(finalName);
                result.setItemMeta(colorMeta);
            }
        }

        // Enchant Meta
        if (leftItem != null && rightItem != null && outputItem != null) {

            // Enchanted book
            if (rightItem.getType() == Material.ENCHANTED_BOOK) {
                //Merging an Enchanted Book with a non-Enchanted Book

                if (leftItem.getType() != Material.ENCHANTED_BOOK) {
                    // A book applied to a non-book item. Three passes follow: shared enchantments
                    // are merged, enchantments only on the item are re-checked, and new ones from
                    // the book are added, each overwriting the level already on the result.
                    ItemMeta leftMeta = leftItem.getItemMeta();
                    ItemMeta rightMeta = rightItem.getItemMeta();

                    int leftRepairCost = ((Repairable) Objects.requireNonNull(leftMeta)).getRepairCost();
                    int rightRepairCost = ((Repairable) Objects.requireNonNull(rightMeta)).getRepairCost();
                    // Prior-work penalty for the result is double the higher input penalty plus
                    // one; for example, penalties 3 and 1 give 7.
                    int priorWorkPenalty = (Math.max(leftRepairCost, rightRepairCost) * 2) + 1;

                    // First pass: enchantments stored on the book that the item already has and
                    // can take.
                    for (Enchantment enchantment : Objects.requireNonNull(((EnchantmentStorageMeta) rightMeta)).getStoredEnchants().keySet()) {
                        int leftLevel = leftItem.getEnchantmentLevel(enchantment);
                        int rightLevel = ((EnchantmentStorageMeta) rightMeta).getStoredEnchantLevel(enchantment);

                        String enchantName = enchantment.getKey().getKey();

                        // Only enchantments listed in the rank's enchant map are adjusted; any
                        // other stays on the result as it already is.
                        if (RankCacheManager.getRank().get(group).getMapEnchant().get(enchantName) != null) {
                            if (enchantment.canEnchantItem(leftItem) && leftItem.containsEnchantment(enchantment)) {
                                // For unequal levels, the higher one is kept when both are within
                                // the cap. Otherwise, bypass permissions choose between the higher
                                // level and vanilla max, and book permissions fall back to the
                                // rank cap. When only one level is within the cap, they use the
                                // larger of the cap and the lower level. Example: cap 5, levels 3
                                // and 8, item-book only gives max(5, 3) = 5.
                                int newLevel;

                                // Equal levels combine to one more, subject to the rank cap;
                                // single-level enchantments are skipped, so their level on the
                                // result stands with no surcharge. Example with vanilla max 5 and
                                // cap 7: both at 5 pass the check for 6, so an item-book holder
                                // gets 6 and others stay at 5.
                                if (leftLevel == rightLevel) {
                                    // Max level reached
                                    if (enchantment.getMaxLevel() == 1)
                                        continue;

                                    // Holding use-books and bypassuselimit together lets the
                                    // book's level pass unchanged when the next level would exceed
                                    // the cap.
                                    boolean maxedPerms = player.hasPermission("anvilenhanced.enchant.use-books") && player.hasPermission("anvilenhanced.enchant.bypassuselimit");
                                    // Reached only when one more level would pass the cap and
                                    // bypassmaxlimit is absent. The fallback is the rank cap for
                                    // book-permission holders and vanilla max for others. Example:
                                    // cap 5, both at 5, item-book only gives 5.
                                    if (!underMaxLimit(enchantName, leftLevel + 1, group) && !player.hasPermission("anvilenhanced.enchant.bypassmaxlimit"))
                                        if (maxedPerms)
                                            newLevel = rightLevel;
                                        else if (player.hasPermission("anvilenhanced.enchant.item-book") || player.hasPermission("anvilenhanced.enchant.use-books")) {
                                            newLevel = getEnchantLevelByGroup(enchantName, group);
                                        } else
                                            newLevel = enchantment.getMaxLevel();
                                    else if (leftLevel >= enchantment.getMaxLevel() && !player.hasPermission("anvilenhanced.enchant.item-book"))
                                        newLevel = leftLevel;
                                    else
                                        newLevel = leftLevel + 1;

                                } else if (underMaxLimit(enchantName, leftLevel, group) && underMaxLimit(enchantName, rightLevel, group)) // Left and Right items Max limit
                                    if (!player.hasPermission("anvilenhanced.enchant.item-book") && !player.hasPermission("anvilenhanced.enchant.use-books") && Math.max(leftLevel, rightLevel) > enchantment.getMaxLevel())
                                        newLevel = enchantment.getMaxLevel();
                                    else
                                        newLevel = Math.max(leftLevel, rightLevel);
                                else if (player.hasPermission("anvilenhanced.enchant.bypassmaxlimit"))
                                    if (player.hasPermission("anvilenhanced.enchant.item-book"))
                                        newLevel = Math.max(leftLevel, rightLevel);
                                    else
                                        newLevel = enchantment.getMaxLevel();
                                else if (player.hasPermission("anvilenhanced.enchant.bypassuselimit"))
                                    if (player.hasPermission("anvilenhanced.enchant.use-books"))
                                        newLevel = Math.max(leftLevel, rightLevel);
                                    else
                                        newLevel = enchantment.getMaxLevel();
                                else if ((underMaxLimit(enchantName, rightLevel, group) || underMaxLimit(enchantName, leftLevel, group)) && (player.hasPermission("anvilenhanced.enchant.item-book") || player.hasPermission("anvilenhanced.enchant.use-books")))
                                    newLevel = Math.max(getEnchantLevelByGroup(enchantName, group), Math.min(leftLevel, rightLevel));
                                else if (player.hasPermission("anvilenhanced.enchant.item-book") || player.hasPermission("anvilenhanced.enchant.use-books"))
                                    newLevel = getEnchantLevelByGroup(enchantName, group);
                                else
                                    newLevel = enchantment.getMaxLevel();

                                // Book rate surcharge: half the enchantment's multiplier, but at
                                // least 1, for each level above vanilla max.
                                enchantCost += getEnchantLevelCost(enchantment, newLevel, true);

                                // addUnsafeEnchantment sets the chosen level even past vanilla
                                // limits, replacing the level already on the result.
                                Objects.requireNonNull(result).addUnsafeEnchantment(enchantment, newLevel);
                            }
                        }
                    }

                    // Check enchants from leftItem
                    for (Enchantment enchantment : leftItem.getEnchantments().keySet()) {
                        // Second pass: enchantments only on the item, skipped when the book stores
                        // the same one or one conflicting with it, are clamped to the cap or
                        // vanilla max.
                        int itemLevel = leftItem.getEnchantmentLevel(enchantment);
                        String enchantName = enchantment.getKey().getKey();

                        if (RankCacheManager.getRank().get(group).getMapEnchant().get(enchantName) != null) {
                            if (!((EnchantmentStorageMeta) rightMeta).hasStoredEnchant(enchantment) && !((EnchantmentStorageMeta) rightMeta).hasConflictingStoredEnchant(enchantment)) {
                                // Max level reached
                                int newLevel;
                                // A level whose next value still fits the cap is kept as is.
                                // Example: vanilla max 5, cap 6, level 8 fails the check for 9, so
                                // without either bypass a book-permission holder gets 6 and others
                                // get 5.
                                if (enchantment.getMaxLevel() == 1) {
                                    newLevel = enchantment.getMaxLevel();
                                } else if (!underMaxLimit(enchantName, itemLevel + 1, group) && !player.hasPermission("anvilenhanced.enchant.bypassmaxlimit") && !player.hasPermission("anvilenhanced.enchant.bypassuselimit"))
                                    if (player.hasPermission("anvilenhanced.enchant.item-book") || player.hasPermission("anvilenhanced.enchant.use-books"))
                                        newLevel = getEnchantLevelByGroup(enchantName, group);
                                    else
                                        newLevel = enchantment.getMaxLevel();
                                else if (!player.hasPermission("anvilenhanced.enchant.item-book") && !player.hasPermission("anvilenhanced.enchant.use-books")) {
                                    // Players without book permissions never keep a level above
                                    // vanilla max here, even inside the cap.
                                    if (itemLevel > enchantment.getMaxLevel())
                                        newLevel = enchantment.getMaxLevel();
                                    else
                                        newLevel = itemLevel;
                                } else
                                    newLevel = itemLevel;

                                enchantCost += getEnchantLevelCost(enchantment, newLevel, true);

                                Objects.requireNonNull(result).addUnsafeEnchantment(enchantment, newLevel);
                            }
                        }
                    }

                    // Check enchants from right item
                    for (Enchantment enchantment : Objects.requireNonNull(((EnchantmentStorageMeta) rightMeta)).getStoredEnchants().keySet()) {
                        // Third pass: enchantments only on the book are added when the item can
                        // take them and holds nothing conflicting, with the same clamping as the
                        // second pass.
                        int bookLevel = ((EnchantmentStorageMeta) rightMeta).getStoredEnchantLevel(enchantment);
                        String enchantName = enchantment.getKey().getKey();

                        if (RankCacheManager.getRank().get(group).getMapEnchant().get(enchantName) != null) {
                            if (!leftItem.containsEnchantment(enchantment) && enchantment.canEnchantItem(leftItem) && !Objects.requireNonNull(leftItem.getItemMeta()).hasConflictingEnchant(enchantment)) {
                                int newLevel;

                                if (enchantment.getMaxLevel() == 1) {
                                    newLevel = enchantment.getMaxLevel();
                                } else if (!underMaxLimit(enchantName, bookLevel + 1, group) && !player.hasPermission("anvilenhanced.enchant.bypassmaxlimit") && !player.hasPermission("anvilenhanced.enchant.bypassuselimit"))
                                    if (player.hasPermission("anvilenhanced.enchant.item-book") || player.hasPermission("anvilenhanced.enchant.use-books"))
                                        newLevel = getEnchantLevelByGroup(enchantName, group);
                                    else
                                        newLevel = enchantment.getMaxLevel();
                                else if (!player.hasPermission("anvilenhanced.enchant.item-book") && !player.hasPermission("anvilenhanced.enchant.use-books")) {
                                    if (bookLevel > enchantment.getMaxLevel())
                                        newLevel = enchantment.getMaxLevel();
                                    else
                                        newLevel = bookLevel;
                                } else
                                    newLevel = bookLevel;

                                enchantCost += getEnchantLevelCost(enchantment, newLevel, true);

                                Objects.requireNonNull(result).addUnsafeEnchantment(enchantment, newLevel);
                            }
                        }
                    }

                    ItemMeta resultMeta = Objects.requireNonNull(result).getItemMeta();
                    // Only a Repairable meta takes the penalty; any other meta is set back
                    // unchanged.
                    if (resultMeta instanceof Repairable)
                        ((Repairable) resultMeta).setRepairCost(priorWorkPenalty);
                    result.setItemMeta(resultMeta);
                    // Replaces the anvil cost with the starting cost plus every surcharge added
                    // above.
                    event.getInventory().setRepairCost(enchantCost);

                    event.setResult(result);

                } else {
                    //Merging an Enchanted Book with another Enchanted Book

                    ItemMeta newMeta = Objects.requireNonNull(result).getItemMeta();
                    // Two books: the same three passes run on stored enchantments, gated by the
                    // books permission. Levels are written into the result's meta with
                    // addStoredEnchant ignoring level limits.
                    ItemMeta leftMeta = leftItem.getItemMeta();
                    ItemMeta rightMeta = rightItem.getItemMeta();

                    int leftRepairCost = ((Repairable) Objects.requireNonNull(leftMeta)).getRepairCost();
                    int rightRepairCost = ((Repairable) Objects.requireNonNull(rightMeta)).getRepairCost();
                    int priorWorkPenalty = (Math.max(leftRepairCost, rightRepairCost) * 2) + 1;

                    for (Enchantment enchantment : Objects.requireNonNull(((EnchantmentStorageMeta) leftMeta)).getStoredEnchants().keySet()) {
                        int leftLevel = ((EnchantmentStorageMeta) Objects.requireNonNull(leftMeta)).getStoredEnchantLevel(enchantment);
                        int rightLevel = ((EnchantmentStorageMeta) Objects.requireNonNull(rightMeta)).getStoredEnchantLevel(enchantment);

                        String enchantName = enchantment.getKey().getKey();
                        if (RankCacheManager.getRank().get(group).getMapEnchant().get(enchantName) != null) {
                            if (((EnchantmentStorageMeta) rightMeta).hasStoredEnchant(enchantment)) {
                                // Because && binds before ||, the unequal case keeps the higher
                                // level when both are within the cap or when bypassmaxlimit is
                                // held, still clamped to vanilla max without books. Example: cap
                                // 5, levels 4 and 7, bypassmaxlimit plus books gives 7.
                                int newLevel;

                                if (leftLevel == rightLevel) {
                                    // Max level reached
                                    if (enchantment.getMaxLevel() == 1)
                                        continue;
                                    // In this branch, the books permission alone decides the
                                    // fallback past the cap: the rank cap with it, vanilla max
                                    // without.
                                    boolean maxedPerms = player.hasPermission("anvilenhanced.enchant.books");

                                    if (!underMaxLimit(enchantName, leftLevel + 1, group) && !player.hasPermission("anvilenhanced.enchant.bypassmaxlimit"))
                                        if (maxedPerms)
                                            newLevel = getEnchantLevelByGroup(enchantName, group);
                                        else
                                            newLevel = enchantment.getMaxLevel();
                                    else if (leftLevel >= enchantment.getMaxLevel() && !player.hasPermission("anvilenhanced.enchant.books"))
                                        newLevel = leftLevel;
                                    else
                                        newLevel = leftLevel + 1;

                                } else if (underMaxLimit(enchantName, leftLevel, group) && underMaxLimit(enchantName, rightLevel, group) || player.hasPermission("anvilenhanced.enchant.bypassmaxlimit")) // Left and Right items Max limit, or limit bypassed
                                    if (!player.hasPermission("anvilenhanced.enchant.books") && Math.max(leftLevel, rightLevel) > enchantment.getMaxLevel())
                                        newLevel = enchantment.getMaxLevel();
                                    else
                                        newLevel = Math.max(leftLevel, rightLevel);
                                else if ((underMaxLimit(enchantName, leftLevel, group) || underMaxLimit(enchantName, rightLevel, group)) && player.hasPermission("anvilenhanced.enchant.books"))
                                    newLevel = Math.max(getEnchantLevelByGroup(enchantName, group), Math.min(leftLevel, rightLevel));
                                else if (player.hasPermission("anvilenhanced.enchant.books"))
                                    newLevel = getEnchantLevelByGroup(enchantName, group);
                                else
                                    newLevel = enchantment.getMaxLevel();

                                // Book rate surcharge, as when applying a book to an item.
                                enchantCost += getEnchantLevelCost(enchantment, newLevel, true);

                                ((EnchantmentStorageMeta) Objects.requireNonNull(newMeta)).addStoredEnchant(enchantment, newLevel, true);
                            }
                        }
                    }

                    // Check enchants from leftItem
                    for (Enchantment enchantment : Objects.requireNonNull(((EnchantmentStorageMeta) leftMeta)).getStoredEnchants().keySet()) {
                        // Left book's stored enchantments missing from the right book. Unlike the
                        // item branch, conflicts are not checked and bypassuselimit plays no part.
                        int itemLevel = Objects.requireNonNull(((EnchantmentStorageMeta) leftMeta)).getStoredEnchantLevel(enchantment);
                        String enchantName = enchantment.getKey().getKey();

                        if (RankCacheManager.getRank().get(group).getMapEnchant().get(enchantName) != null) {
                            if (!((EnchantmentStorageMeta) Objects.requireNonNull(rightMeta)).hasStoredEnchant(enchantment)) {
                                // Max level reached
                                int newLevel;
                                if (enchantment.getMaxLevel() == 1)
                                    newLevel = enchantment.getMaxLevel();
                                else if (!underMaxLimit(enchantName, itemLevel + 1, group) && !player.hasPermission("anvilenhanced.enchant.bypassmaxlimit"))
                                    if (player.hasPermission("anvilenhanced.enchant.books"))
                                        newLevel = getEnchantLevelByGroup(enchantName, group);
                                    else
                                        newLevel = enchantment.getMaxLevel();
                                else if (!player.hasPermission("anvilenhanced.enchant.books")) {
                                    if (itemLevel > enchantment.getMaxLevel())
                                        newLevel = enchantment.getMaxLevel();
                                    else
                                        newLevel = itemLevel;
                                } else
                                    newLevel = itemLevel;

                                enchantCost += getEnchantLevelCost(enchantment, newLevel, true);

                                ((EnchantmentStorageMeta) Objects.requireNonNull(newMeta)).addStoredEnchant(enchantment, newLevel, true);
                            }
                        }
                    }

                    // Check enchants from right item
                    for (Enchantment enchantment : Objects.requireNonNull(((EnchantmentStorageMeta) rightMeta)).getStoredEnchants().keySet()) {
                        // The right book's enchantments missing from the left book, clamped the
                        // same way.
                        int bookLevel = ((EnchantmentStorageMeta) rightMeta).getStoredEnchantLevel(enchantment);
                        String enchantName = enchantment.getKey().getKey();

                        if (RankCacheManager.getRank().get(group).getMapEnchant().get(enchantName) != null) {
                            if (!((EnchantmentStorageMeta) Objects.requireNonNull(leftMeta)).hasStoredEnchant(enchantment)) {

                                int newLevel;

                                if (enchantment.getMaxLevel() == 1) {
                                    newLevel = enchantment.getMaxLevel();
                                } else if (!underMaxLimit(enchantName, bookLevel + 1, group) && !player.hasPermission("anvilenhanced.enchant.bypassmaxlimit"))
                                    if (player.hasPermission("anvilenhanced.enchant.books"))
                                        newLevel = getEnchantLevelByGroup(enchantName, group);
                                    else
                                        newLevel = enchantment.getMaxLevel();
                                else if (!player.hasPermission("anvilenhanced.enchant.books")) {
                                    if (bookLevel > enchantment.getMaxLevel())
                                        newLevel = enchantment.getMaxLevel();
                                    else
                                        newLevel = bookLevel;
                                } else
                                    newLevel = bookLevel;

                                enchantCost += getEnchantLevelCost(enchantment, newLevel, true);

                                ((EnchantmentStorageMeta) Objects.requireNonNull(newMeta)).addStoredEnchant(enchantment, newLevel, true);
                            }
                        }
                    }

                    // Stored enchantments were added to newMeta, so it is set first and read back
                    // before the penalty is applied.
                    result.setItemMeta(newMeta);
                    ItemMeta resultMeta = result.getItemMeta();
                    if (resultMeta instanceof Repairable)
                        ((Repairable) resultMeta).setRepairCost(priorWorkPenalty);
                    result.setItemMeta(resultMeta);
                    event.getInventory().setRepairCost(enchantCost);

                    event.setResult(result);
                }
            } else { // Not an enchanted book
                // Two non-book items: the same three passes run on applied enchantments, gated by
                // items, use-books and their bypasses, with the surcharge at the full item rate.
                ItemMeta leftMeta = leftItem.getItemMeta();
                ItemMeta rightMeta = rightItem.getItemMeta();

                int leftRepairCost = ((Repairable) Objects.requireNonNull(leftMeta)).getRepairCost();
                int rightRepairCost = ((Repairable) Objects.requireNonNull(rightMeta)).getRepairCost();
                int priorWorkPenalty = (Math.max(leftRepairCost, rightRepairCost) * 2) + 1;

                for (Enchantment enchantment : rightItem.getEnchantments().keySet()) {
                    String enchantName = enchantment.getKey().getKey();
                    int leftLevel = leftItem.getEnchantmentLevel(enchantment);
                    int rightLevel = rightItem.getEnchantmentLevel(enchantment);

                    if (RankCacheManager.getRank().get(group).getMapEnchant().get(enchantName) != null) {
                        // In the unequal case, use-books is tested before items, so a player
                        // holding both takes the use-books outcome once either level is past the
                        // cap.
                        if (leftItem.containsEnchantment(enchantment) && enchantment.canEnchantItem(leftItem)) {
                            // Right item and Left item have same Enchantment
                            int newLevel;
                            // Past the cap with equal levels: items with bypassmaxlimit still adds
                            // one, items alone gives the cap, use-books with bypassuselimit keeps
                            // the level, use-books alone gives the cap, and others get vanilla
                            // max.
                            if (leftLevel == rightLevel) {
                                // Max level reached
                                if (enchantment.getMaxLevel() == 1) continue;
                                // Example: vanilla max 5, cap 6, both at 5: 6 is within the cap,
                                // so items holders get 6 and others stay at 5.
                                if (underMaxLimit(enchantName, leftLevel + 1, group)) {
                                    if (!player.hasPermission("anvilenhanced.enchant.items") && (leftLevel >= enchantment.getMaxLevel()))
                                        newLevel = leftLevel;
                                    else
                                        newLevel = leftLevel + 1;
                                } else if (player.hasPermission("anvilenhanced.enchant.items"))
                                    if (player.hasPermission("anvilenhanced.enchant.bypassmaxlimit"))
                                        newLevel = leftLevel + 1;
                                    else
                                        newLevel = getEnchantLevelByGroup(enchantName, group);
                                else if (player.hasPermission("anvilenhanced.enchant.use-books"))
                                    if (player.hasPermission("anvilenhanced.enchant.bypassuselimit"))
                                        newLevel = leftLevel;
                                    else
                                        newLevel = getEnchantLevelByGroup(enchantName, group);
                                else
                                    newLevel = enchantment.getMaxLevel();
                            } else if (underMaxLimit(enchantName, leftLevel, group) && underMaxLimit(enchantName, rightLevel, group)) { // Left and Right items Max limit
                                // Both within the cap: the higher level, clamped to vanilla max
                                // for players without items.
                                if (!player.hasPermission("anvilenhanced.enchant.items") && Math.max(leftLevel, rightLevel) > enchantment.getMaxLevel())
                                    newLevel = enchantment.getMaxLevel();
                                else
                                    newLevel = Math.max(leftLevel, rightLevel);
                            } else if (player.hasPermission("anvilenhanced.enchant.use-books"))
                                if (player.hasPermission("anvilenhanced.enchant.bypassuselimit"))
                                    newLevel = Math.max(leftLevel, rightLevel);
                                else
                                    newLevel = getEnchantLevelByGroup(enchantName, group);
                            else if ((underMaxLimit(enchantName, rightLevel, group) || underMaxLimit(enchantName, leftLevel, group)) && (player.hasPermission("anvilenhanced.enchant.items")))
                                newLevel = Math.max(getEnchantLevelByGroup(enchantName, group), Math.min(leftLevel, rightLevel));
                            else if (player.hasPermission("anvilenhanced.enchant.items"))
                                if (player.hasPermission("anvilenhanced.enchant.bypassmaxlimit"))
                                    newLevel = Math.max(leftLevel, rightLevel);
                                else
                                    newLevel = getEnchantLevelByGroup(enchantName, group);
                            else
                                newLevel = enchantment.getMaxLevel();

                            // Item rate is the full multiplier per level above vanilla max; for
                            // example, multiplier 3 at level 7 over max 5 adds 6.
                            enchantCost += getEnchantLevelCost(enchantment, newLevel, false);

                            Objects.requireNonNull(result).addUnsafeEnchantment(enchantment, newLevel);
                        }
                    }
                }

                // Check enchants from leftItem
                for (Enchantment enchantment : leftItem.getEnchantments().keySet()) {
                    String enchantName = enchantment.getKey().getKey();
                    // Enchantments only on the left item that the right item neither holds nor
                    // conflicts with. A level whose next value fits the cap is kept; otherwise,
                    // only a level above vanilla max is reduced by permission. Example: vanilla
                    // max 5, cap 5, level 7: items plus bypassmaxlimit keeps 7, items alone gives
                    // 5.
                    int leftLevel = leftItem.getEnchantmentLevel(enchantment);

                    if (RankCacheManager.getRank().get(group).getMapEnchant().get(enchantName) != null) {
                        if (!rightItem.containsEnchantment(enchantment) && !Objects.requireNonNull(rightItem.getItemMeta()).hasConflictingEnchant(enchantment)) {

                            int newLevel;
                            if (enchantment.getMaxLevel() == 1)
                                newLevel = enchantment.getMaxLevel();
                            else if (underMaxLimit(enchantName, leftLevel + 1, group))
                                newLevel = leftLevel;
                            else if (leftLevel > enchantment.getMaxLevel())
                                if (player.hasPermission("anvilenhanced.enchant.items") && player.hasPermission("anvilenhanced.enchant.bypassmaxlimit"))
                                    newLevel = leftLevel;
                                else if (player.hasPermission("anvilenhanced.enchant.use-books") && player.hasPermission("anvilenhanced.enchant.bypassuselimit"))
                                    newLevel = leftLevel;
                                else if (player.hasPermission("anvilenhanced.enchant.items") || player.hasPermission("anvilenhanced.enchant.use-books"))
                                    newLevel = getEnchantLevelByGroup(enchantName, group);
                                else
                                    newLevel = enchantment.getMaxLevel();
                            else
                                newLevel = leftLevel;

                            enchantCost += getEnchantLevelCost(enchantment, newLevel, false);

                            Objects.requireNonNull(result).addUnsafeEnchantment(enchantment, newLevel);
                        }
                    }
                }

                // Check enchants from right item
                for (Enchantment enchantment : rightItem.getEnchantments().keySet()) {
                    String enchantName = enchantment.getKey().getKey();
                    // Mirror of the left-only pass for enchantments only on the right item,
                    // checked for conflicts against the left item's meta.
                    int rightLevel = rightItem.getEnchantmentLevel(enchantment);

                    if (RankCacheManager.getRank().get(group).getMapEnchant().get(enchantName) != null) {
                        if (!leftItem.containsEnchantment(enchantment) && !Objects.requireNonNull(leftItem.getItemMeta()).hasConflictingEnchant(enchantment)) {

                            // Max level reached
                            int newLevel;
                            if (enchantment.getMaxLevel() == 1)
                                newLevel = enchantment.getMaxLevel();
                            else if (underMaxLimit(enchantName, rightLevel + 1, group))
                                newLevel = rightLevel;
                            else if (rightLevel > enchantment.getMaxLevel())
                                if (player.hasPermission("anvilenhanced.enchant.items") && player.hasPermission("anvilenhanced.enchant.bypassmaxlimit"))
                                    newLevel = rightLevel;
                                else if (player.hasPermission("anvilenhanced.enchant.use-books") && player.hasPermission("anvilenhanced.enchant.bypassuselimit"))
                                    newLevel = rightLevel;
                                else if (player.hasPermission("anvilenhanced.enchant.items") || player.hasPermission("anvilenhanced.enchant.use-books"))
                                    newLevel = getEnchantLevelByGroup(enchantName, group);
                                else
                                    newLevel = enchantment.getMaxLevel();
                            else
                                newLevel = rightLevel;

                            enchantCost += getEnchantLevelCost(enchantment, newLevel, false);

                            Objects.requireNonNull(result).addUnsafeEnchantment(enchantment, newLevel);
                        }
                    }
                }

                ItemMeta resultMeta = Objects.requireNonNull(result).getItemMeta();
                // Only a Repairable meta takes the penalty; the meta is then set back and the
                // anvil cost replaced by the summed cost.
                if (resultMeta instanceof Repairable)
                    ((Repairable) resultMeta).setRepairCost(priorWorkPenalty);
                result.setItemMeta(resultMeta);
                event.getInventory().setRepairCost(enchantCost);

                event.setResult(result);
            }
        }
        // Limit max cost
        if (tooExpensiveEnabled) {
            // enchantCost holds surcharges only when the enchant step ran; for a plain rename it
            // is the cost read at the start, not the one set during the rename step.
            if (enchantCost >= maximumCost) {
                String renameText = Objects.requireNonNull(event.getInventory().getRenameText());
                String leftName = Objects.requireNonNull(Objects.requireNonNull(leftItem).getItemMeta()).getDisplayName();
                String strippedLeftname = ChatColor.stripColor(leftName);

                // The first over-limit event with a changed name sends the message at once. It
                // also primes the counter to 2 so the next event does not resend it. oneTime holds
                // each player it was sent to, and a player is cleared only where the repeated
                // message is sent.
                if (!strippedLeftname.equals(renameText) && !oneTime.contains(id)) {
                    oneTime.add(id);
                    if (costTextEnabled)
                        player.sendMessage(ColorUtils.applyColor(costText) + enchantCost);
                    message.put(id, 2);
                }
                // A new counter starts at 1 and rises each over-limit event. At 3 it resets to 1,
                // so with the name unchanged the message is sent on every third event: events one
                // and two leave 2 and 3, and event three sends.
                if (!message.containsKey(id))
                    message.put(id, 1);

                // After the first-time send sets 2, the else branch raises it to 3 in the same
                // call, so the next event takes this branch.
                if (message.get(id) >= 3) {
                    message.put(id, 1);
                    // With an empty right slot, the counter only resets and nothing is sent.
                    if (rightItem == null) return;
                    // While the name differs from the left item's, the counter goes back to 2 and
                    // returns. The next event reaches 3 again, so no repeat is sent until the
                    // rename text matches.
                    if (!strippedLeftname.equals(renameText)) {
                        message.put(id, 2);
                        return;
                    }
                    if (costTextEnabled) {
                        player.sendMessage(ColorUtils.applyColor(costText) + enchantCost);
                        // Clearing here lets a later rename trigger the immediate first-time
                        // message again; this happens only when the cost text is enabled.
                        oneTime.remove(id);
                    }
                } else {
                    message.put(id, message.get(id) + 1);
                }
            }
        }
    }


    // Check when inventory is closed for HashMap values
    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        // Removes only the counter, so the next over-limit event at an anvil starts from 1;
        // oneTime entries stay.
        Player player = (Player) event.getPlayer();
        UUID id = player.getUniqueId();
        if (event.getInventory().getType() == InventoryType.ANVIL)
            message.remove(id);
    }

    /**
     * Returns the rank cap for an enchantment: the default rank's value, replaced by the group's
     * when the group has a rank. Both lookups unbox the map value, so the enchantment must be
     * listed in each rank consulted.
     */
    private int getEnchantLevelByGroup(String enchantName, String group)
    {
        int maxLevel = RankCacheManager.getRank().get("default").getMapEnchant().get(enchantName);
        if (RankCacheManager.getRank().containsKey(group))
            maxLevel = RankCacheManager.getRank().get(group).getMapEnchant().get(enchantName);
        return  maxLevel;
    }

    /**
     * True when a level is at or below the cap; callers pass level plus one to ask whether one
     * more level fits. Example: cap 5 accepts 5 but rejects 6.
     */
    private boolean underMaxLimit(String enchantName, int enchantLevel, String group)
    {
        int maxLevel = getEnchantLevelByGroup(enchantName, group);
        return enchantLevel <= maxLevel;
    }

    /**
     * Extra cost for levels above the enchantment's vanilla maximum, using a per-enchantment
     * multiplier read by name from a static field of Constants.
     */
    private int getEnchantLevelCost(@NotNull Enchantment enchantment, int newLevel, boolean book)
    {
        String enchantName = enchantment.getKey().getKey();
        int multiplier = 0;
        try {
            // The field is found by the enchantment key without namespace and read as static
            // through get(null); a missing field is logged and leaves the multiplier at 0.
            multiplier = (int) Constants.class.getDeclaredField(enchantName).get(null);
        } catch (IllegalAccessException | NoSuchFieldException e) {
            Bukkit.getLogger().severe("Error: " + e);
        }

        // Books pay half, rounded down, but never below 1, so a multiplier of 1 or even 0 still
        // costs 1 per level on a book; multiplier 3 on a book gives 1.
        int finalMultiplier = book ? Math.max(1, multiplier / 2) : multiplier;
        int vanillaMax = enchantment.getMaxLevel();
        // Levels at or under vanilla max add nothing; multiplier 4 at level 7 over max 5 adds 8.
        return finalMultiplier * Math.max(newLevel - vanillaMax, 0);
    }

}
