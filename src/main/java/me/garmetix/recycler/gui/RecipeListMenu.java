/*
 * Builds a paged 54-slot chest that lists every loaded recipe, sorted by input material name, 45
 * per page in the top five rows. The bottom row is filled with panes and then overlaid with
 * previous, back and next buttons, and the page shown is stored in a new RecipeListHolder. Each
 * recipe appears as its input material, with lore listing its rewards. For automatic recipes the
 * amounts are previewed from each reward's maximum scaled by the recipe's return percentages.
 */
package me.garmetix.recycler.gui;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import me.garmetix.recycler.RecyclerPlugin;
import me.garmetix.recycler.model.RecycleRecipe;
import me.garmetix.recycler.model.RecycleReward;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public final class RecipeListMenu {

    public static final int MENU_SIZE = 54;
    /**
     * Prints up to two decimals without trailing zeros, so 50.0 shows as 50 and 33.333 as 33.33;
     * the decimal separator follows the JVM default locale.
     */
    private static final DecimalFormat CHANCE_FORMAT = new DecimalFormat("0.##");

    private final RecyclerPlugin plugin;

    public RecipeListMenu(RecyclerPlugin plugin) {
        this.plugin = plugin;
    }

    public void open(Player player, int requestedPage) {
        List<RecycleRecipe> recipes = getSortedRecipes();
        int maximumPage = getMaximumPage(recipes.size());
        // Clamps the request into range: with 100 recipes the last page index is 2, so a request
        // of 5 opens page 2 and a request of -1 opens page 0. The title shows index plus one.
        int page = Math.max(0, Math.min(requestedPage, maximumPage));

        Map<String, String> placeholders = Map.of(
                "page", String.valueOf(page + 1),
                "max_page", String.valueOf(maximumPage + 1)
        );
        Component title = plugin.getLanguageManager().getComponent("gui.recipe-list.title", placeholders);
        Inventory inventory = plugin.getServer().createInventory(new RecipeListHolder(page), MENU_SIZE, title);

        fillBottomRow(inventory);

        // Page 2 of 100 recipes covers indices 90 to 99, placed into slots 0 to 9; the rest of the
        // content area stays empty.
        int startIndex = page * RecipeListSlots.CONTENT_SIZE;
        int endIndex = Math.min(startIndex + RecipeListSlots.CONTENT_SIZE, recipes.size());
        int targetSlot = 0;

        for (int index = startIndex; index < endIndex; index++) {
            inventory.setItem(targetSlot, createRecipeItem(recipes.get(index)));
            targetSlot++;
        }

        if (recipes.isEmpty()) {
            // With no recipes, a notice goes into slot 22, the middle of the third row.
            inventory.setItem(22, createNoRecipesItem());
        }

        // Previous appears only after the first page and next only before the last page; back is
        // always shown.
        if (page > 0) {
            inventory.setItem(RecipeListSlots.PREVIOUS, createPreviousButton());
        }
        inventory.setItem(RecipeListSlots.BACK, createBackButton());
        if (page < maximumPage) {
            inventory.setItem(RecipeListSlots.NEXT, createNextButton());
        }

        player.openInventory(inventory);
    }

    private List<RecycleRecipe> getSortedRecipes() {
        List<RecycleRecipe> recipes = new ArrayList<>(plugin.getRecycleManager().getRecipes().values());
        // Sorting by enum name makes the page contents independent of the map's iteration order.
        recipes.sort(Comparator.comparing(recipe -> recipe.getInputMaterial().name()));
        return recipes;
    }

    /**
     * Page count minus one: 45 recipes give 0, 46 give 1, and an empty list still yields the
     * single page 0.
     */
    private int getMaximumPage(int recipeCount) {
        if (recipeCount <= 0) {
            return 0;
        }
        return (recipeCount - 1) / RecipeListSlots.CONTENT_SIZE;
    }

    private ItemStack createRecipeItem(RecycleRecipe recipe) {
        ItemStack item = new ItemStack(recipe.getInputMaterial());
        ItemMeta meta = item.getItemMeta();

        List<Component> lore = new ArrayList<>();
        lore.add(plugin.getLanguageManager().getComponent("gui.recipe-list.possible-rewards"));
        lore.add(Component.empty());

        // Automatic recipes get an extra line with the return-percent range before the reward
        // lines, and they use a different reward-line key.
        if (recipe.isAutomaticRecipe()) {
            Map<String, String> percentPlaceholders = Map.of(
                    "min_percent", String.valueOf(recipe.getMinimumReturnPercent()),
                    "max_percent", String.valueOf(recipe.getMaximumReturnPercent())
            );
            lore.add(plugin.getLanguageManager().getComponent("gui.recipe-list.return-percent", percentPlaceholders));
            lore.add(Component.empty());
        }

        for (RecycleReward reward : recipe.getRewards()) {
            Map<String, String> placeholders = Map.of(
                    "material", formatMaterialName(reward.getMaterial()),
                    "min", String.valueOf(previewMinimum(recipe, reward)),
                    "max", String.valueOf(previewMaximum(recipe, reward)),
                    "chance", CHANCE_FORMAT.format(reward.getChance())
            );
            String rewardLineKey = recipe.isAutomaticRecipe()
                    ? "gui.recipe-list.reward-line-auto"
                    : "gui.recipe-list.reward-line";
            lore.add(plugin.getLanguageManager().getComponent(rewardLineKey, placeholders));
        }

        meta.lore(lore);
        item.setItemMeta(meta);
        return item;
    }

    /**
     * For automatic recipes the reward's own minimum is ignored: the preview is its maximum times
     * the minimum percent, rounded down, so a maximum of 8 at 25 percent gives 2. Dividing by
     * 100.0 keeps the fraction.
     */
    private int previewMinimum(RecycleRecipe recipe, RecycleReward reward) {
        if (!recipe.isAutomaticRecipe()) {
            return reward.getMinAmount();
        }
        return (int) Math.floor(reward.getMaxAmount() * (recipe.getMinimumReturnPercent() / 100.0));
    }

    private int previewMaximum(RecycleRecipe recipe, RecycleReward reward) {
        if (!recipe.isAutomaticRecipe()) {
            return reward.getMaxAmount();
        }
        // Rounded up, so a maximum of 8 at 60 percent (4.8) previews as 5.
        return (int) Math.ceil(reward.getMaxAmount() * (recipe.getMaximumReturnPercent() / 100.0));
    }

    private ItemStack createBackButton() {
        ItemStack item = new ItemStack(Material.BARRIER);
        ItemMeta meta = item.getItemMeta();
        meta.displayName(plugin.getLanguageManager().getComponent("gui.recipe-list.back.name"));
        meta.lore(plugin.getLanguageManager().getComponentList("gui.recipe-list.back.lore"));
        item.setItemMeta(meta);
        return item;
    }

    private ItemStack createPreviousButton() {
        ItemStack item = new ItemStack(Material.ARROW);
        ItemMeta meta = item.getItemMeta();
        meta.displayName(plugin.getLanguageManager().getComponent("gui.recipe-list.previous.name"));
        item.setItemMeta(meta);
        return item;
    }

    private ItemStack createNextButton() {
        ItemStack item = new ItemStack(Material.ARROW);
        ItemMeta meta = item.getItemMeta();
        meta.displayName(plugin.getLanguageManager().getComponent("gui.recipe-list.next.name"));
        item.setItemMeta(meta);
        return item;
    }

    private ItemStack createNoRecipesItem() {
        ItemStack item = new ItemStack(Material.BARRIER);
        ItemMeta meta = item.getItemMeta();
        meta.displayName(plugin.getLanguageManager().getComponent("gui.recipe-list.no-recipes.name"));
        meta.lore(plugin.getLanguageManager().getComponentList("gui.recipe-list.no-recipes.lore"));
        item.setItemMeta(meta);
        return item;
    }

    private void fillBottomRow(Inventory inventory) {
        ItemStack filler = createFillerItem();
        // Puts a separate clone into each of slots 45 to 53. This runs before the buttons are set,
        // and they then replace the panes at 45, 49 and 53.
        for (int slot = RecipeListSlots.CONTENT_SIZE; slot < MENU_SIZE; slot++) {
            inventory.setItem(slot, filler.clone());
        }
    }

    private ItemStack createFillerItem() {
        ItemStack item = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        ItemMeta meta = item.getItemMeta();
        meta.displayName(plugin.getLanguageManager().getComponent("gui.filler.name"));
        item.setItemMeta(meta);
        return item;
    }

    /**
     * Turns an enum name into title-case words, so IRON_INGOT becomes "Iron Ingot"; empty pieces
     * from doubled underscores are skipped.
     */
    private String formatMaterialName(Material material) {
        String[] parts = material.name().toLowerCase(Locale.ROOT).split("_");
        StringBuilder result = new StringBuilder();

        for (String part : parts) {
            if (part.isEmpty()) {
                continue;
            }
            if (!result.isEmpty()) {
                result.append(' ');
            }
            result.append(Character.toUpperCase(part.charAt(0)));
            if (part.length() > 1) {
                result.append(part.substring(1));
            }
        }
        return result.toString();
    }
}
