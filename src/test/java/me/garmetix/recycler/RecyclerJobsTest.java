/*
 * End-to-end checks of the plug-in's jobs, each sent as console lines to a test server. Every test
 * calls start() first, sometimes after writing files an owner would have left, then moves Steve
 * with give, use, click, drag and close lines. It then checks the printed lines, the slots and the
 * ground. Raw slots 0-53 are the recycler's top inventory and 54 onward are Steve's pockets, so 54
 * is his slot 0 and 89 is his slot 35. In the top inventory, slot 20 is the input, 24 and 25 show
 * the reward preview, 22 holds the recipe book and 31 the confirm button: grey dye when recycling
 * is unavailable, lime dye when it is allowed.
 */
package me.garmetix.recycler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/**
 * One test for each job the plug-in offers, in the order of shared/jobs.md.
 */
class RecyclerJobsTest extends PluginTestServer {

    /**
     * A stone always pays 40 ender pearls, which is more than two stacks of 16, so this recipe
     * tests how rewards are split and dropped. The stick with chance 0 adds a second preview entry
     * that never pays.
     */
    private static final String PEARLS = "stone: {input: {material: STONE}, rewards: "
            + "{pearl: {material: ENDER_PEARL, min: 40, max: 40, chance: 100}, none: {material: STICK, chance: 0}}}";
    /**
     * Flint's only reward has chance 0, so recycling flint always ends with the nothing-received
     * message.
     */
    private static final String NOTHING = "flint: {input: {material: FLINT}, rewards: {none: {material: STICK, chance: 0}}}";

    @Test
    void startWritesAndCompletesFilesLoadsRecipesAndLogsTheBanner() throws Exception {
        // Only the language is set. The start must keep it and add each missing bundled key, such
        // as permissions.reload.
        write("config.yml", "settings:\n  language: en\n");

        List<String> log = start();

        assertTrue(dataFile("recycle.yml").exists());
        assertTrue(dataFile("languages/messages_de.yml").exists());
        YamlConfiguration config = YamlConfiguration.loadConfiguration(dataFile("config.yml"));
        assertEquals("en", config.getString("settings.language"));
        assertEquals("recycler.admin.reload", config.getString("permissions.reload"));
        // The bundled recycle.yml yields six recipes with one disabled. The log supplier prints
        // every line when the check fails.
        assertTrue(log.contains("[INFO] [Recycler] Loaded 6 recipes, 1 disabled."), log::toString);
        assertTrue(log.contains("[INFO] [Recycler] Version: 1.0.0"));
        assertTrue(log.contains("[INFO] [Recycler] Language: en"));
        assertTrue(log.contains("[INFO] [Recycler] Recipes loaded: 6"));
        // The start also writes a bStats config that holds a server id.
        assertTrue(YamlConfiguration.loadConfiguration(new File(folder, "plugins/bStats/config.yml")).isSet("serverUuid"));
    }

    @Test
    void aFailingStartStepDisablesThePlugin() throws Exception {
        // The flow list is never closed, so recycle.yml does not parse.
        write("recycle.yml", "recipes: [broken");

        List<String> log = start();

        assertTrue(log.contains("[SEVERE] [Recycler] Die recycle.yml konnte nicht geladen werden. Das Plugin wird deaktiviert."));
        assertTrue(log.contains("[INFO] [Recycler] Recycler wurde deaktiviert."));
        // Once the plug-in is disabled, the command is no longer known, and the server answers
        // with its own line.
        assertEquals(List.of("Unknown command. Type \"/help\" for help."), server.execute("recycler reload"));
    }

    @Test
    void sneakRightClickOnASmithingTableOpensTheRecycler() throws Exception {
        start();

        // Neither a plain right click on the table nor a sneak click on another block prints
        // anything, so neither one opens the recycler.
        assertEquals(List.of(), run("use SMITHING_TABLE", "use STONE sneak"));
        // The expected lines require the open, then the table's sound, then the cancellation, in
        // that order.
        assertEquals(List.of("[Steve opened] Recycler", "[sound for Steve] block.smithing_table.use 1.0 1.0", "[cancelled]"),
                server.execute("use SMITHING_TABLE sneak"));
        // The menu has 54 slots: frame glass at 0, an empty input at 20, the recipe book at 22 and
        // the grey button at 31 while the input is empty.
        assertEquals(54, top().getSize());
        assertEquals(Material.BLACK_STAINED_GLASS_PANE, top().getItem(0).getType());
        assertNull(top().getItem(20));
        assertEquals(Material.BOOK, top().getItem(22).getType());
        assertEquals(Material.GRAY_DYE, top().getItem(31).getType());
    }

    @Test
    void anItemPutInShowsItsRewards() throws Exception {
        start();
        // The chest recipe gives no return-percent, so the 40-80% checked below is the default.
        reloadRecipes(PEARLS, "chest: {input: {material: CHEST}, auto-recipe: {enabled: true}}");
        // The stone goes to slot 0 and the chests to slot 1. The shift click moves the stone into
        // the input.
        run("give STONE", "give CHEST 2", "use SMITHING_TABLE sneak", "click 54 SHIFT_LEFT");
        // A reward with chance 0 still shows in the preview, with the amount 1-1 because it sets
        // no min or max.
        assertEquals("Menge: 40-40 | Chance: 100%", lore(top().getItem(24)));
        assertEquals("Menge: 1-1 | Chance: 0%", lore(top().getItem(25)));
        assertEquals(Material.LIME_DYE, top().getItem(31).getType());

        // Clicking the input takes the stone out onto the cursor and empties the input.
        run("click 20");
        assertNull(top().getItem(24), "preview cleared a tick after the stone was taken out");
        assertEquals(Material.GRAY_DYE, top().getItem(31).getType());

        // The stone goes back to slot 0 and the chests are moved in. After the drag the input
        // holds one chest, whose auto recipe previews oak planks.
        run("click 54", "click 55", "click 20", "drag 20 56");
        assertEquals(1, top().getItem(20).getAmount());
        assertEquals(Material.OAK_PLANKS, top().getItem(24).getType());
        // Auto-recipe lore shows the amount range, a blank line and the return range, with no
        // chance line.
        assertEquals("Menge: 3-7 |  | Rückgabe: 40-80%", lore(top().getItem(24)));
    }

    @Test
    void recyclingUsesOneItemAndPaysTheRewardsInStacksDroppingTheRest() throws Exception {
        start();
        reloadRecipes(PEARLS, NOTHING);
        // The flint goes in first, since its recipe pays nothing.
        run("give FLINT", "use SMITHING_TABLE sneak", "click 54");
        assertEquals(List.of("[to Steve] [Recycler] Das Item wurde recycelt.", "[to Steve] [Recycler] Diesmal hast du leider nichts erhalten.",
                "[sound for Steve] block.anvil.use 1.0 1.0", "[cancelled]"), server.execute("click 31"));
        // The 2240 bricks are 35 stacks that fill slots 0-34. The two stones land in slot 35, and
        // raw 89 moves them into the input. Only slot 35 is then free for the pearls.
        run("give STONE_BRICKS 2240", "give STONE 2", "click 89");

        List<String> printed = server.execute("click 31");

        // The nothing-received line is absent because the pearls were paid.
        assertEquals(List.of("[to Steve] [Recycler] Das Item wurde recycelt.", "[sound for Steve] block.anvil.use 1.0 1.0",
                "[cancelled]"), printed);
        assertEquals(1, top().getItem(20).getAmount());
        // Of the 40 pearls, 16 fill the freed slot 35 and the other 24 drop as stacks of 16 and 8.
        assertEquals(16, pockets().getItem(35).getAmount());
        assertEquals(List.of(16, 8), server.getGround().stream().map(ItemStack::getAmount).toList());
    }

    @Test
    void recyclingIsRefusedInCreativeWithoutInputForProtectedItemsAndWithoutRecipe() throws Exception {
        start();
        // Each refusal plays this sound together with its message.
        String error = "[sound for Steve] entity.villager.no 1.0 1.0";
        // The plain sword goes to slot 0, the sword with custom model data to slot 1 and the stone
        // to slot 2.
        run("give DIAMOND_SWORD", "give DIAMOND_SWORD model=7", "give STONE", "use SMITHING_TABLE sneak");

        assertTrue(server.execute("click 31").containsAll(List.of("[to Steve] [Recycler] Lege zuerst ein Item in den Recycler.", error)));
        run("click 54", "gamemode creative");
        // A creative player is refused with a message.
        assertTrue(server.execute("click 31").containsAll(List.of("[to Steve] [Recycler] Im Kreativmodus kannst du nichts recyceln.", error)));
        // A spectator gets no message or sound; the click is only cancelled.
        assertEquals(List.of("[cancelled]"), run("gamemode spectator", "click 31"));
        // Back in survival, the plain sword is shift-clicked out and the model-data sword is put
        // in. The default settings treat that sword as protected.
        run("gamemode survival", "click 20 SHIFT_LEFT", "click 55");
        assertTrue(server.execute("click 31").containsAll(List.of(
                "[to Steve] [Recycler] Dieses Item ist geschützt und kann nicht recycelt werden.", error)));
        // The bundled recipes have none for stone, so stone is refused, and the refusal leaves it
        // in the input.
        run("click 20 SHIFT_LEFT", "click 56");
        assertTrue(server.execute("click 31").containsAll(List.of("[to Steve] [Recycler] Für dieses Item gibt es kein Recycling-Rezept.", error)));
        assertEquals(Material.STONE, top().getItem(20).getType());
    }

    @Test
    void protectionSettingsDecideWhatMayBeRecycled() throws Exception {
        // Renamed items are blocked, and so are diamond swords, written here in lower case.
        write("config.yml", "security:\n  block-renamed-items: true\n  blocked-materials: [diamond_sword]\n");
        start();
        // Raw slots 54, 55 and 56 hold the renamed iron chestplate, the golden chestplate and the
        // sword.
        run("give IRON_CHESTPLATE name=Mine", "give GOLDEN_CHESTPLATE", "give DIAMOND_SWORD", "use SMITHING_TABLE sneak");

        for (int rawSlot = 54; rawSlot <= 56; rawSlot++) {
            run("click " + rawSlot);
            // Only the golden chestplate, which is neither renamed nor a blocked material, turns
            // the button lime.
            assertEquals(rawSlot == 55 ? Material.LIME_DYE : Material.GRAY_DYE, top().getItem(31).getType(), "slot " + rawSlot);
            // The shift click takes the item back out, so the next slot's item goes into the input
            // alone.
            run("click 20 SHIFT_LEFT");
        }
    }

    @Test
    void autoRecipesTakeTheirRewardsFromCraftingRecipes() throws Exception {
        start();
        // Chainmail has no crafting recipe, so the pattern's chainmail chestplate is skipped with
        // a warning, and the log expects five recipes.
        List<String> log = reloadRecipes("all: {input: {material: '*_CHESTPLATE'}, auto-recipe: {enabled: true, return-percent: {min: 50, max: 50}}}");

        assertTrue(log.contains("[WARNING] [Recycler] Kein Crafting-Rezept für CHAINMAIL_CHESTPLATE gefunden "
                + "(Rezept 'all'), das Material wird übersprungen."));
        assertTrue(log.contains("[INFO] [Recycler] 5 Rezepte geladen, 0 deaktiviert."));
        // An iron chestplate is crafted from 8 ingots, and a fixed return of 50% pays 4.
        run("give IRON_CHESTPLATE", "use SMITHING_TABLE sneak", "click 54", "click 31");
        // Only the reward is counted, since the chestplate was used up.
        assertEquals(Map.of(Material.IRON_INGOT, 4), takeAll());
    }

    @Test
    void theRecipeListPagesThroughAllRecipesAndGivesTheInputBack() throws Exception {
        start();
        // One recipe with the pattern '*' covers every material, and the list spans two pages.
        reloadRecipes("every: {input: {material: '*'}, rewards: {stick: {material: STICK}}}");
        run("give STONE", "use SMITHING_TABLE sneak", "click 54");

        // Opening the list gives the input stone back to Steve's slot 0.
        assertTrue(server.execute("click 22").contains("[Steve opened] Rezepte (1/2)"));
        assertEquals(Material.STONE, pockets().getItem(0).getType());
        assertEquals(Material.ARROW, top().getItem(0).getType());
        assertEquals("Mögliche Belohnungen: |  | - Stick 1-1 (100%)", lore(top().getItem(0)));
        // Slot 45 on the first page and slot 53 on the last page hold frame glass instead of a
        // page button.
        assertEquals(Material.BLACK_STAINED_GLASS_PANE, top().getItem(45).getType());
        assertTrue(server.execute("click 53").contains("[Steve opened] Rezepte (2/2)"));
        assertEquals(Material.BLACK_STAINED_GLASS_PANE, top().getItem(53).getType());
        // Clicking a recipe entry only cancels the click.
        assertEquals(List.of("[cancelled]"), server.execute("click 0"));
        assertTrue(server.execute("click 45").contains("[Steve opened] Rezepte (1/2)"));
        // Slot 45 goes back one page and slot 49 returns to the recycler.
        assertTrue(server.execute("click 49").contains("[Steve opened] Recycler"));
    }

    @Test
    void closingGivesTheInputBackAndDropsWhatDoesNotFit() throws Exception {
        start();
        // The bricks fill slots 0-34. The sword in slot 35 moves into the input, and the stone
        // then takes slot 35, so the sword has no room when the menu closes.
        run("give STONE_BRICKS 2240", "give DIAMOND_SWORD", "use SMITHING_TABLE sneak", "click 89", "give STONE");

        List<String> printed = server.execute("close");

        assertTrue(printed.contains("[to Steve] [Recycler] Dein Item wurde dir zurückgegeben."));
        // With no free slot, the sword is dropped on the ground.
        assertEquals(Material.DIAMOND_SWORD, server.getGround().getFirst().getType());
    }

    @Test
    void reloadNeedsThePermissionAndKeepsTheRecipesWhenItFails() throws Exception {
        start();
        // Steve lacks the permission until the op line.
        assertEquals(List.of("[to Steve] [Recycler] Dazu hast du keine Berechtigung."), server.execute("/recycler reload"));
        // An extra argument gets the usage line.
        assertEquals(List.of("[to Steve] [Recycler] Verwendung: /recycler reload"), server.execute("/recycler reload now"));
        run("op");
        assertTrue(server.execute("/recycler reload").contains("[to Steve] [Recycler] Konfiguration, Sprachen und Rezepte wurden neu geladen."));

        // A failed reload keeps the recipes already loaded, so the diamond sword still previews a
        // diamond.
        write("recycle.yml", "recipes: [broken");
        assertTrue(server.execute("/recycler reload").contains("[to Steve] [Recycler] Das Neuladen ist fehlgeschlagen. Details stehen in der Konsole."));
        run("give DIAMOND_SWORD", "use SMITHING_TABLE sneak", "click 54");
        assertEquals(Material.DIAMOND, top().getItem(24).getType());
    }

    @Test
    void theConfiguredLanguageIsUsedWithGermanAsFallback() throws Exception {
        // fr is not a shipped language, so the start warns and logs German.
        write("config.yml", "settings:\n  language: fr\n");
        List<String> log = start();
        assertTrue(log.contains("[WARNING] [Recycler] Die Sprache 'fr' existiert nicht. Deutsch wird verwendet."));
        assertTrue(log.contains("[INFO] [Recycler] Sprache: de"));

        write("config.yml", "settings:\n  language: en\n");
        // After the reload, the command's own replies are in English.
        assertTrue(server.execute("recycler reload").contains("[Recycler] Config, languages and recipes were reloaded."));

        // A language file that does not parse fails the reload.
        write("languages/messages_en.yml", "messages: [broken");
        List<String> printed = server.execute("recycler reload");
        assertTrue(printed.contains("[Recycler] Reloading failed. See the console for details."), printed::toString);

        // The English lore for the grey button is set to an empty list, and the button is expected
        // to show the German lore text.
        write("languages/messages_en.yml", "gui: {unavailable: {lore: []}}");
        run("recycler reload", "use SMITHING_TABLE sneak");
        assertEquals("Lege ein recycelbares Item ein.", lore(top().getItem(31)));
    }

    @Test
    void stoppingClosesTheRecyclerAndGivesTheInputBack() throws Exception {
        start();
        run("give DIAMOND_SWORD", "use SMITHING_TABLE sneak", "click 54");

        List<String> printed = server.execute("stop");

        // Stopping closes Steve's menu before the disable message and gives the sword back to slot
        // 0.
        assertEquals(List.of("[Steve closed] Recycler", "[INFO] [Recycler] Recycler wurde deaktiviert."), printed);
        assertEquals(Material.DIAMOND_SWORD, pockets().getItem(0).getType());
    }
}
