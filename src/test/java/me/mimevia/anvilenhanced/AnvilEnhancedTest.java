/*
 * Tests drive the built jar through StandInServer. start() begins a server in a JUnit temp folder,
 * optionally edits the written config.yml and starts again. run() feeds command lines to
 * server.handle and collects what it prints. Each test compares those lines for one rule:
 * permissions, group limits, merges, the too-expensive message or enchantment limits.
 */
package me.mimevia.anvilenhanced;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/**
 * Each test loads the built jar through the stand-in server, as the README's start does, and
 * fires the anvil's events through its plugin manager.
 */
class AnvilEnhancedTest {

    /**
     * The jar path comes from the plugin.jar system property; if it is unset, new File(null)
     * throws and no test runs.
     */
    private static final File JAR = new File(System.getProperty("plugin.jar"));

    @TempDir
    Path folder;

    /** Starts the server; with replacements, edits the written config.yml and starts it again. */
    private StandInServer start(String... replacements) throws Exception {
        // The first start writes the default config.yml under plugins/AnvilEnhanced, which the
        // edits below rely on.
        StandInServer server = new StandInServer(folder.toFile(), JAR);
        if (replacements.length == 0)
            return server;
        Path config = folder.resolve("plugins/AnvilEnhanced/config.yml");
        String text = Files.readString(config);
        // Replacements are pairs, old text then new; an odd count makes replacements[i + 1] throw,
        // and each replace changes every match.
        for (int i = 0; i < replacements.length; i += 2)
            text = text.replace(replacements[i], replacements[i + 1]);
        Files.writeString(config, text);
        // A fresh server over the same folder enables the plug-in again, now reading the edited
        // file.
        return new StandInServer(folder.toFile(), JAR);
    }

    /**
     * Joins the output of each line in order, so one assertion covers a whole sequence of
     * commands.
     */
    private static List<String> run(StandInServer server, String... lines) {
        List<String> out = new ArrayList<>();
        for (String line : lines)
            out.addAll(server.handle(line));
        return out;
    }

    @Test
    void enableWritesConfigAndRegistersTheAnvilListener() throws Exception {
        StandInServer server = start();
        assertTrue(Files.isRegularFile(folder.resolve("plugins/AnvilEnhanced/config.yml")));
        // The game named the result "New" for 5 levels; without rename permission it keeps its name.
        assertEquals(List.of("result: DIAMOND_SWORD name=\"§aOld\" enchants={} repair=0 cost=1"),
                run(server, "anvil DIAMOND_SWORD,name=&aOld - 5 New"));
    }

    @Test
    void primaryGroupPicksTheLimits() throws Exception {
        StandInServer server = start();
        // Anvil lines give the left item, the right item ('-' for empty), the game's cost and an
        // optional rename, with enchantments and repair after commas.
        String anvil = "anvil DIAMOND_SWORD,sharpness=5 ENCHANTED_BOOK,sharpness=5 0";
        // In the default group sharpness stays at 5; after switching to vip the same anvil gives 6
        // at a cost of 1.
        assertEquals(List.of("result: DIAMOND_SWORD name=\"\" enchants={sharpness=5} repair=1 cost=0",
                        "result: DIAMOND_SWORD name=\"\" enchants={sharpness=6} repair=1 cost=1"),
                run(server, "perm anvilenhanced.enchant.item-book", anvil, "group vip", anvil));
    }

    @Test
    void renameColoursOnlyWithPermissionAndSwitch() throws Exception {
        StandInServer server = start();
        assertEquals(List.of("result: DIAMOND_SWORD name=\"&cNew\" enchants={} repair=0 cost=1",
                        "result: DIAMOND_SWORD name=\"§cNew\" enchants={} repair=0 cost=1"),
                run(server, "perm anvilenhanced.rename", "anvil DIAMOND_SWORD - 5 &cNew",
                        "perm anvilenhanced.color", "anvil DIAMOND_SWORD - 5 &cNew"));

        // With anvil-color off, &c stays literal despite both permissions, and the game's cost of
        // 5 is kept.
        server = start("anvil-color: true", "anvil-color: false");
        assertEquals(List.of("result: DIAMOND_SWORD name=\"&cNew\" enchants={} repair=0 cost=5"),
                run(server, "perm anvilenhanced.rename", "perm anvilenhanced.color", "anvil DIAMOND_SWORD - 5 &cNew"));
    }

    @Test
    void bookOntoItemPassesVanillaUpToTheGroupMaximum() throws Exception {
        // fortune: vanilla 3, vip 4, multiplier 4 halved for a book; penalty max(3, 1) * 2 + 1.
        assertEquals(List.of("result: DIAMOND_PICKAXE name=\"\" enchants={fortune=4} repair=7 cost=12"),
                run(start(), "group vip", "perm anvilenhanced.enchant.item-book",
                        "anvil DIAMOND_PICKAXE,fortune=3,repair=3 ENCHANTED_BOOK,fortune=3,repair=1 10"));
    }

    @Test
    void twoBooksMerge() throws Exception {
        // Unequal levels, one past vip's 7: without the books permission only the vanilla maximum.
        assertEquals(List.of("result: ENCHANTED_BOOK name=\"\" enchants={sharpness=5} repair=1 cost=0",
                        "result: ENCHANTED_BOOK name=\"\" enchants={sharpness=6, unbreaking=2} repair=3 cost=1"),
                run(start(), "group vip", "anvil ENCHANTED_BOOK,sharpness=6 ENCHANTED_BOOK,sharpness=9 0",
                        "perm anvilenhanced.enchant.books",
                        "anvil ENCHANTED_BOOK,sharpness=5,repair=1 ENCHANTED_BOOK,sharpness=5,unbreaking=2 0"));
    }

    @Test
    void twoItemsMergeAtTheFullMultiplier() throws Exception {
        // Item onto item uses fortune's full multiplier of 4, so raising 3 to vip's 4 costs 4 over
        // the game's 0, twice what the book case adds.
        assertEquals(List.of("result: DIAMOND_PICKAXE name=\"\" enchants={fortune=4} repair=1 cost=4"),
                run(start(), "group vip", "perm anvilenhanced.enchant.items",
                        "anvil DIAMOND_PICKAXE,fortune=3 DIAMOND_PICKAXE,fortune=3 0"));
    }

    @Test
    void tooExpensiveTextIsSentOnRenameThenEveryThirdPreview() throws Exception {
        StandInServer server = start();
        String text = "§cToo expensive! Cost: §e40";
        String result = "result: DIAMOND_SWORD name=\"\" enchants={} repair=1 cost=40";
        String preview = "anvil DIAMOND_SWORD DIAMOND_SWORD 40";
        // On a rename the text is sent at once, ahead of the result.
        assertEquals(List.of(text, result),
                run(server, "anvil DIAMOND_SWORD DIAMOND_SWORD 40 New"));
        // After close, previews count afresh: the first two send nothing and the third sends the
        // text.
        assertEquals(List.of(result, result, text, result), run(server, "close", preview, preview, preview));
        // Closing after two previews starts the cycle again: the next preview is its first.
        assertEquals(List.of(result, result, result, result, text, result),
                run(server, preview, preview, "close", preview, preview, preview));

        // With cost-text-enabled off no preview sends the text, the third included.
        server = start("cost-text-enabled: true", "cost-text-enabled: false");
        assertEquals(List.of(result, result, result), run(server, preview, preview, preview));
    }

    @Test
    void enchantmentRules() throws Exception {
        // String.replace edits every enchants: heading, so each group gets lunge: 5 as its limit.
        StandInServer server = start("    enchants:\n", "    enchants:\n      lunge: 5\n");
        // vip does not list smite: the game's result stays.
        assertEquals(List.of("result: DIAMOND_SWORD name=\"\" enchants={smite=4} repair=1 cost=0"),
                run(server, "group vip", "perm anvilenhanced.enchant.item-book",
                        "anvil DIAMOND_SWORD,smite=4 ENCHANTED_BOOK,smite=4 0", "group default"));
        // A vanilla maximum of 1 is not raised, even past the group limit.
        assertEquals(List.of("result: DIAMOND_SWORD name=\"\" enchants={mending=1} repair=1 cost=0"),
                run(server, "perm anvilenhanced.enchant.bypassmaxlimit",
                        "anvil DIAMOND_SWORD,mending=1 ENCHANTED_BOOK,mending=1 0"));
        // smite conflicts with the sword's sharpness.
        assertEquals(List.of("result: DIAMOND_SWORD name=\"\" enchants={sharpness=3} repair=1 cost=0"),
                run(server, "anvil DIAMOND_SWORD,sharpness=3 ENCHANTED_BOOK,smite=3 0"));

        // Constants has no lunge field: the error is logged and no cost is added.
        List<LogRecord> logged = new ArrayList<>();
        // add returns true, so the filter returns false: each record is kept in the list and none
        // is published.
        Bukkit.getLogger().setFilter(logRecord -> !logged.add(logRecord));
        try {
            // Equal levels 3 and 3 merge to 4, past lunge's vanilla 3 and within the added 5; the
            // cost stays at the game's 0.
            assertEquals(List.of("result: IRON_SPEAR name=\"\" enchants={lunge=4} repair=1 cost=0"),
                    run(server, "perm anvilenhanced.enchant.items", "anvil IRON_SPEAR,lunge=3 IRON_SPEAR,lunge=3 0"));
        } finally {
            // Cleared in finally, since the logger outlives this test and a failed assertion would
            // otherwise leave records swallowed.
            Bukkit.getLogger().setFilter(null);
        }
        // At least one SEVERE record must name lunge.
        assertTrue(logged.stream().anyMatch(r -> r.getLevel() == Level.SEVERE && r.getMessage().contains("lunge")));
    }
}
