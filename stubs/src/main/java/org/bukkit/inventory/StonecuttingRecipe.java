// Stand-in for the Paper API: a stonecutter recipe; the key is not kept.
package org.bukkit.inventory;

import org.bukkit.NamespacedKey;

public class StonecuttingRecipe implements Recipe {

    private final ItemStack result;
    private final RecipeChoice input;

    public StonecuttingRecipe(NamespacedKey key, ItemStack result, RecipeChoice input) {
        this.result = result.clone();
        this.input = input;
    }

    public RecipeChoice getInputChoice() {
        return input;
    }

    @Override
    public ItemStack getResult() {
        return result.clone();
    }
}
