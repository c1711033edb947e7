/*
 * Turns a server recipe that produces a given material back into fixed recycle rewards. resolve
 * gets every registered recipe whose result type is the input from findRecipes, and flattens each
 * into its ingredient slots with extractChoices. It reduces each slot to one concrete material
 * through chooseMaterial and chooseBestMaterial, then counts the slots per material and divides by
 * the recipe's output amount. The first recipe that yields at least one nonzero reward wins;
 * otherwise an empty list is returned. Only the plugin reference is kept, to reach the server's
 * recipes.
 */
package me.garmetix.recycler.manager;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import me.garmetix.recycler.RecyclerPlugin;
import me.garmetix.recycler.model.RecycleReward;

import org.bukkit.Material;
import org.bukkit.inventory.CookingRecipe;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.ShapelessRecipe;
import org.bukkit.inventory.SmithingRecipe;
import org.bukkit.inventory.SmithingTransformRecipe;
import org.bukkit.inventory.StonecuttingRecipe;

/**
 * Resolves simple Bukkit crafting recipes into recycle rewards.
 */
public final class AutoRecipeResolver {

    private final RecyclerPlugin plugin;

    public AutoRecipeResolver(RecyclerPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Recipes are tried in the server iterator's order. A recipe is skipped when its type is
     * unsupported, when any slot has an unhandled choice kind or resolves to air, or when every
     * per-craft amount truncates to zero.
     */
    public List<RecycleReward> resolve(Material inputMaterial) {
        for (Recipe recipe : findRecipes(inputMaterial)) {
            List<RecipeChoice> choices = extractChoices(recipe);
            if (choices == null || choices.isEmpty()) {
                continue;
            }

            Map<Material, Integer> materialCounts = new EnumMap<>(Material.class);
            boolean resolved = true;

            for (RecipeChoice choice : choices) {
                Material material = chooseMaterial(choice, inputMaterial);
                if (material == null || material.isAir()) {
                    resolved = false;
                    break;
                }
                materialCounts.merge(material, 1, Integer::sum);
            }

            if (!resolved || materialCounts.isEmpty()) {
                continue;
            }

            // Clamped to at least 1 so the division below never divides by zero or a negative
            // amount.
            int resultAmount = Math.max(1, recipe.getResult().getAmount());
            List<RecycleReward> rewards = new ArrayList<>();
            int index = 0;
            for (Map.Entry<Material, Integer> entry : materialCounts.entrySet()) {
                // Integer division drops remainders. Six plank slots producing three items gives 2
                // planks, while three slots producing four items gives 0, and that reward is
                // skipped.
                int perCraftAmount = entry.getValue() / resultAmount;
                if (perCraftAmount <= 0) {
                    continue;
                }
                // IDs run auto_0, auto_1 and so on in the EnumMap's enum-declaration order,
                // counting only added rewards. Min and max are equal, so the amount is fixed at a
                // 100 percent chance.
                rewards.add(new RecycleReward(
                        "auto_" + index++,
                        entry.getKey(),
                        perCraftAmount,
                        perCraftAmount,
                        100.0
                ));
            }

            if (!rewards.isEmpty()) {
                return rewards;
            }
        }

        return List.of();
    }

    /**
     * Matches on result type alone, ignoring item meta, and scans the whole recipe registry on
     * every call.
     */
    private List<Recipe> findRecipes(Material inputMaterial) {
        List<Recipe> recipes = new ArrayList<>();
        Iterator<Recipe> iterator = plugin.getServer().recipeIterator();
        while (iterator.hasNext()) {
            Recipe recipe = iterator.next();
            ItemStack result = recipe.getResult();
            if (result == null || result.getType() != inputMaterial) {
                continue;
            }
            recipes.add(recipe);
        }
        return recipes;
    }

    /**
     * Returns null for unsupported recipe types, which resolve treats like an empty list. For
     * shaped recipes, each character of each shape row adds one entry, so a key used in several
     * cells is counted several times. Characters without a mapping, such as blank cells, are
     * skipped.
     */
    private List<RecipeChoice> extractChoices(Recipe recipe) {
        if (recipe instanceof ShapedRecipe shaped) {
            List<RecipeChoice> choices = new ArrayList<>();
            Map<Character, RecipeChoice> choiceMap = shaped.getChoiceMap();
            for (String row : shaped.getShape()) {
                for (int index = 0; index < row.length(); index++) {
                    RecipeChoice choice = choiceMap.get(row.charAt(index));
                    if (choice != null) {
                        choices.add(choice);
                    }
                }
            }
            return choices;
        }
        if (recipe instanceof ShapelessRecipe shapeless) {
            return shapeless.getChoiceList().stream().filter(Objects::nonNull).toList();
        }
        if (recipe instanceof CookingRecipe<?> cooking) {
            return List.of(cooking.getInputChoice());
        }
        if (recipe instanceof StonecuttingRecipe stonecutting) {
            return List.of(stonecutting.getInputChoice());
        }
        // SmithingTransformRecipe is a subtype of SmithingRecipe, so this check must come first or
        // the template slot would be dropped.
        if (recipe instanceof SmithingTransformRecipe smithingTransform) {
            List<RecipeChoice> choices = new ArrayList<>(3);
            addChoice(choices, smithingTransform.getTemplate());
            addChoice(choices, smithingTransform.getBase());
            addChoice(choices, smithingTransform.getAddition());
            return choices;
        }
        if (recipe instanceof SmithingRecipe smithing) {
            List<RecipeChoice> choices = new ArrayList<>(2);
            addChoice(choices, smithing.getBase());
            addChoice(choices, smithing.getAddition());
            return choices;
        }
        return null;
    }

    private void addChoice(List<RecipeChoice> choices, RecipeChoice choice) {
        if (choice != null) {
            choices.add(choice);
        }
    }

    /**
     * Only material and exact choices are handled; any other kind returns null and rejects the
     * whole recipe. Exact choices are reduced to their item types, so their meta is ignored.
     */
    private Material chooseMaterial(RecipeChoice recipeChoice, Material inputMaterial) {
        if (recipeChoice instanceof RecipeChoice.MaterialChoice materialChoice) {
            return chooseBestMaterial(materialChoice.getChoices(), inputMaterial);
        }

        if (recipeChoice instanceof RecipeChoice.ExactChoice exactChoice) {
            List<Material> materials = exactChoice.getChoices().stream()
                    .map(ItemStack::getType)
                    .toList();
            return chooseBestMaterial(materials, inputMaterial);
        }

        return null;
    }

    /**
     * Returns null for a missing or empty list. Otherwise the first choice whose family matches
     * the input is returned, or else the first choice.
     */
    private Material chooseBestMaterial(List<Material> choices, Material inputMaterial) {
        if (choices == null || choices.isEmpty()) {
            return null;
        }

        // Prefer a choice whose name prefix (e.g. OAK) matches the input material's prefix.
        String inputName = inputMaterial.name();
        for (Material material : choices) {
            String materialName = material.name();
            int separator = materialName.indexOf('_');
            // The family is the text before the first underscore, or the whole name when there is
            // none or the name starts with one. With input OAK_STAIRS and choices [SPRUCE_PLANKS,
            // OAK_PLANKS], the families are SPRUCE and OAK, so OAK_PLANKS is chosen.
            String materialFamily = separator > 0 ? materialName.substring(0, separator) : materialName;
            if (inputName.startsWith(materialFamily + "_")) {
                return material;
            }
        }

        return choices.getFirst();
    }
}
