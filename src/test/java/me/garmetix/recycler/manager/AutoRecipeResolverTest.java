/*
 * Checks, at a fixed return of 100%, the rewards that auto recipes take from different kinds of
 * game recipe, including one that the test adds. A catch-all recipe covers every material, with
 * flint as its manual reward. Each item is given, laid in, recycled, and its rewards counted.
 */
package me.garmetix.recycler.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import me.garmetix.recycler.PluginTestServer;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapedRecipe;
import org.junit.jupiter.api.Test;

/**
 * Rewards that auto recipes take from the server's crafting recipes, recycled at a return of 100%.
 */
class AutoRecipeResolverTest extends PluginTestServer {

    @Test
    void eachKindOfRecipeGivesItsIngredientsPerCraftedItem() throws Exception {
        start();
        // The added shaped recipe accepts oak or spruce planks and makes four spruce stairs from
        // six planks.
        server.addRecipe(new ShapedRecipe(new NamespacedKey("test", "spruce_stairs"), new ItemStack(Material.SPRUCE_STAIRS, 4))
                .shape("P  ", "PP ", "PPP")
                .setIngredient('P', new RecipeChoice.MaterialChoice(Material.OAK_PLANKS, Material.SPRUCE_PLANKS)));
        reloadRecipes("all: {input: {material: '*'}, auto-recipe: {enabled: true, return-percent: {min: 100, max: 100}}, "
                + "rewards: {flint: {material: FLINT}}}");
        run("use SMITHING_TABLE sneak");

        // Six planks for four stairs is 1.5 per stair, and it is paid as 1.
        assertEquals(Map.of(Material.OAK_PLANKS, 1), recycle(Material.OAK_STAIRS));
        assertEquals(Map.of(Material.SPRUCE_PLANKS, 1), recycle(Material.SPRUCE_STAIRS));
        // No flint is paid when a crafting recipe yields rewards.
        assertEquals(Map.of(Material.OAK_PLANKS, 8), recycle(Material.CHEST));
        assertEquals(Map.of(Material.FLINT, 1), recycle(Material.STICK), "2 planks for 4 sticks fall back to manual rewards");
        assertEquals(Map.of(Material.IRON_INGOT, 1, Material.FLINT, 1), recycle(Material.FLINT_AND_STEEL));
        assertEquals(Map.of(Material.RAW_IRON, 1), recycle(Material.IRON_INGOT));
        assertEquals(Map.of(Material.STONE, 1), recycle(Material.STONE_BRICKS));
        assertEquals(Map.of(Material.NETHERITE_UPGRADE_SMITHING_TEMPLATE, 1, Material.DIAMOND_CHESTPLATE, 1,
                Material.NETHERITE_INGOT, 1), recycle(Material.NETHERITE_CHESTPLATE));
    }

    private Map<Material, Integer> recycle(Material material) {
        // The previous takeAll left the pockets empty, so the item lands in slot 0. Raw 54 moves
        // it into the input and 31 recycles it.
        run("give " + material, "click 54", "click 31");
        return takeAll();
    }
}
