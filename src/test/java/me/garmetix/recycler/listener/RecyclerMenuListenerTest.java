/*
 * Drives the recycler's input slot with console click and drag lines. The first two tests check
 * slot contents after each action, covering what may enter the input and what is cancelled. The
 * third recycles 64 items one at a time and collects the distinct amounts paid, so each random
 * range must show both of its ends.
 */
package me.garmetix.recycler.listener;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import me.garmetix.recycler.PluginTestServer;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;

/**
 * How items may move into the recycler's input slot, which clicks and drags are refused, and the
 * rolls that decide what recycling pays.
 */
class RecyclerMenuListenerTest extends PluginTestServer {

    @Test
    void itemsReachTheInputOnlyAsTheRulesAllow() throws Exception {
        start();
        // Pearls stack to 16, so the 16 fill slot 0, the 12 go to slot 1 and the stone to slot 2.
        run("give ENDER_PEARL 16", "give ENDER_PEARL 12", "give STONE", "use SMITHING_TABLE sneak");

        // The right click lays one pearl in, so slot 1 drops from 12 to 11.
        run("click 55 RIGHT");
        assertEquals(1, top().getItem(20).getAmount());
        assertEquals(11, pockets().getItem(1).getAmount());
        // The left click adds the other 11 for 12 in the input. The shift click tops the input up
        // to 16 and leaves 12 of the 16 in slot 0.
        run("click 55", "click 54 SHIFT_LEFT");
        assertEquals(16, top().getItem(20).getAmount());
        assertEquals(12, pockets().getItem(0).getAmount());

        // Stone cannot replace the pearls, so it stays in slot 2.
        run("click 56");
        assertEquals(Material.ENDER_PEARL, top().getItem(20).getType());
        assertEquals(Material.STONE, pockets().getItem(2).getType());
    }

    @Test
    void clicksAndDragsOutsideTheInputAreCancelled() throws Exception {
        start();
        run("give STONE 10", "use SMITHING_TABLE sneak", "click 54", "click 20");

        // Clicks on the preview or on frame glass, double clicks, number keys and a drag over a
        // second top slot are all cancelled.
        for (String line : List.of("click 24", "click 0 RIGHT", "click 54 DOUBLE_CLICK", "click 55 NUMBER_KEY", "drag 20 21")) {
            assertEquals(List.of("[cancelled]"), server.execute(line), line);
        }
        // A drag over the input and a pocket slot is allowed, and it leaves the ten stones as five
        // in each.
        assertEquals(List.of(), server.execute("drag 20 55"));
        assertEquals(5, top().getItem(20).getAmount());
        assertEquals(5, pockets().getItem(1).getAmount());
    }

    /**
     * Over 64 items, a correct plug-in misses one of the expected amounts with a chance below one
     * in a million.
     */
    @Test
    void eachRecycleRollsAmountChanceAndReturnPercentAnew() throws Exception {
        start();
        // Each stone pays a stick amount from 1 to 3 at full chance and one flint at 50%. Each
        // chest pays a fixed 30% of its crafting ingredients.
        reloadRecipes("stone: {input: {material: STONE}, rewards: {stick: {material: STICK, min: 1, max: 3}, "
                        + "flint: {material: FLINT, chance: 50}}}",
                "chest: {input: {material: CHEST}, auto-recipe: {enabled: true, return-percent: {min: 30, max: 30}}}");
        run("use SMITHING_TABLE sneak");

        Map<Material, Set<Integer>> stone = paidPerItem("STONE", Material.STICK, Material.FLINT);
        assertEquals(Set.of(1, 2, 3), stone.get(Material.STICK), "min to max, both ends reached");
        assertEquals(Set.of(0, 1), stone.get(Material.FLINT), "a 50% chance");
        // 30% of a chest's 8 planks is 2.4, and the test expects both 2 and 3 to be paid.
        assertEquals(Map.of(Material.OAK_PLANKS, Set.of(2, 3)), paidPerItem("CHEST", Material.OAK_PLANKS), "30% of 8 planks");
    }

    /**
     * Puts 64 of the input in and recycles them one by one, collecting the amounts paid per item.
     */
    private Map<Material, Set<Integer>> paidPerItem(String input, Material... rewards) {
        // The 64 items fill slot 0, and the click moves them into the input.
        run("give " + input + " 64", "click 54");
        Map<Material, Set<Integer>> paid = new EnumMap<>(Material.class);
        for (int item = 0; item < 64; item++) {
            // Each recycle uses one item, and takeAll then counts and clears only that recycle's
            // rewards.
            run("click 31");
            Map<Material, Integer> taken = takeAll();
            for (Material reward : rewards) {
                // A reward that was not paid counts as 0, so a failed chance roll shows up in the
                // set.
                paid.computeIfAbsent(reward, any -> new TreeSet<>()).add(taken.getOrDefault(reward, 0));
            }
        }
        return paid;
    }
}
