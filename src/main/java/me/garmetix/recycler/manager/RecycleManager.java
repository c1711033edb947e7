/*
 * Loads recycle recipes from the recycle configuration into a map keyed by input material and
 * answers lookups against it. loadRecipes walks the top-level entries under "recipes" and skips
 * disabled ones. For each remaining entry, parseRecipes expands the input (one material or a
 * wildcard pattern) into one RecycleRecipe per matching material. Its rewards come from the
 * entry's reward list or from AutoRecipeResolver. An invalid entry or a repeated input material
 * stops the load with a logged error. Because the new map is only swapped in at the end, the
 * previously loaded recipes then stay in place. Log messages come from the language manager with
 * placeholders substituted.
 */
package me.garmetix.recycler.manager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import me.garmetix.recycler.RecyclerPlugin;
import me.garmetix.recycler.model.RecycleRecipe;
import me.garmetix.recycler.model.RecycleReward;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Stores and validates all loaded recycle recipes.
 */
public final class RecycleManager {

    private final RecyclerPlugin plugin;
    private final AutoRecipeResolver autoRecipeResolver;
    /**
     * Written only by a successful loadRecipes, which replaces its contents as a whole.
     */
    private final Map<Material, RecycleRecipe> recipes = new EnumMap<>(Material.class);

    public RecycleManager(RecyclerPlugin plugin) {
        this.plugin = plugin;
        this.autoRecipeResolver = new AutoRecipeResolver(plugin);
    }

    /**
     * Loads all configured recipes from the recycle configuration.
     *
     * @return true if loading succeeded, false otherwise
     */
    public boolean loadRecipes() {
        // Every early false return leaves the current recipes untouched.
        YamlConfiguration recycleConfig = plugin.getRecycleConfig();
        if (recycleConfig == null) {
            plugin.getLogger().severe(plugin.getLanguageManager().getRaw("console.recipe-config-unavailable"));
            return false;
        }

        ConfigurationSection recipesSection = recycleConfig.getConfigurationSection("recipes");
        if (recipesSection == null) {
            plugin.getLogger().severe(plugin.getLanguageManager().getRaw("console.recipe-section-missing"));
            return false;
        }

        Map<Material, RecycleRecipe> newlyLoadedRecipes = new EnumMap<>(Material.class);
        int disabledRecipes = 0;

        for (String recipeId : recipesSection.getKeys(false)) {
            String base = "recipes." + recipeId;

            // A missing enabled flag counts as enabled. Skipped entries are counted for the
            // summary log.
            boolean enabled = recycleConfig.getBoolean(base + ".enabled", true);
            if (!enabled) {
                disabledRecipes++;
                continue;
            }

            // A null result means an error was already logged, and the entire load is abandoned.
            List<RecycleRecipe> parsedRecipes = parseRecipes(recycleConfig, recipeId, base);
            if (parsedRecipes == null) {
                return false;
            }

            for (RecycleRecipe recipe : parsedRecipes) {
                Material material = recipe.getInputMaterial();
                // Overlaps across entries count as duplicates, including wildcard ones. If "OAK_*"
                // and "OAK_DOOR" both yield OAK_DOOR, the load fails.
                if (newlyLoadedRecipes.containsKey(material)) {
                    String existingId = newlyLoadedRecipes.get(material).getId();
                    plugin.getLogger().severe(plugin.getLanguageManager().getRaw("console.duplicate-input-material")
                            .replace("%material%", material.name())
                            .replace("%recipe%", recipeId)
                            .replace("%existing%", existingId));
                    return false;
                }
                newlyLoadedRecipes.put(material, recipe);
            }
        }

        // An empty result is only a warning. The map is still cleared and true is returned.
        if (newlyLoadedRecipes.isEmpty()) {
            plugin.getLogger().warning(plugin.getLanguageManager().getRaw("console.no-recipes-loaded"));
        }

        recipes.clear();
        recipes.putAll(newlyLoadedRecipes);
        plugin.getLogger().info(plugin.getLanguageManager().getRaw("console.recipes-loaded")
                .replace("%amount%", String.valueOf(recipes.size()))
                .replace("%disabled%", String.valueOf(disabledRecipes)));
        return true;
    }

    /**
     * Null and air inputs return null without touching the map.
     */
    public RecycleRecipe getRecipe(Material material) {
        if (material == null || material.isAir()) {
            return null;
        }
        return recipes.get(material);
    }

    public boolean hasRecipe(Material material) {
        return getRecipe(material) != null;
    }

    /**
     * A read-only view of the live map, so later reloads show through it.
     */
    public Map<Material, RecycleRecipe> getRecipes() {
        return Collections.unmodifiableMap(recipes);
    }

    public int getRecipeCount() {
        return recipes.size();
    }

    /**
     * Returns null after logging on any error. The return-percent range defaults to 40 to 80 and
     * must satisfy 0 ≤ min ≤ max ≤ 100; it is checked even when auto-recipe is off.
     */
    private List<RecycleRecipe> parseRecipes(YamlConfiguration config, String recipeId, String base) {
        String inputMaterialDefinition = config.getString(base + ".input.material");
        List<Material> inputMaterials = resolveInputMaterials(inputMaterialDefinition);
        if (inputMaterials.isEmpty()) {
            String invalidMessageKey = containsWildcard(inputMaterialDefinition)
                    ? "console.wildcard-no-matches"
                    : "console.invalid-input-material";
            logRecipeError(recipeId, invalidMessageKey, "%material%", String.valueOf(inputMaterialDefinition));
            return null;
        }

        boolean autoRecipeEnabled = config.getBoolean(base + ".auto-recipe.enabled", false);
        int returnPercentMin = config.getInt(base + ".auto-recipe.return-percent.min", 40);
        int returnPercentMax = config.getInt(base + ".auto-recipe.return-percent.max", 80);

        if (returnPercentMin < 0 || returnPercentMin > 100 || returnPercentMax < returnPercentMin || returnPercentMax > 100) {
            logRecipeError(recipeId, "console.invalid-return-percent",
                    "%min%", String.valueOf(returnPercentMin),
                    "%max%", String.valueOf(returnPercentMax));
            return null;
        }

        List<RecycleReward> manualRewards = parseManualRewards(config, recipeId, base);
        if (manualRewards == null) {
            return null;
        }

        List<RecycleRecipe> resolvedRecipes = new ArrayList<>(inputMaterials.size());
        for (Material inputMaterial : inputMaterials) {
            // All materials from one entry share this same manual reward list.
            List<RecycleReward> rewards = manualRewards;
            boolean autoGenerated = false;

            // Auto rewards replace manual ones when found. If none are found and there are no
            // manual rewards, the material is skipped with a warning rather than failing the
            // entry.
            if (autoRecipeEnabled) {
                List<RecycleReward> autoRewards = autoRecipeResolver.resolve(inputMaterial);
                if (!autoRewards.isEmpty()) {
                    rewards = autoRewards;
                    autoGenerated = true;
                } else if (manualRewards.isEmpty()) {
                    plugin.getLogger().warning(plugin.getLanguageManager().getRaw("console.auto-recipe-not-found")
                            .replace("%recipe%", recipeId)
                            .replace("%material%", inputMaterial.name()));
                    continue;
                }
            }

            // Reached with an empty list only when auto-recipe is off and no manual rewards exist,
            // which is an error.
            if (rewards.isEmpty()) {
                logRecipeError(recipeId, "console.no-rewards-defined");
                return null;
            }

            resolvedRecipes.add(new RecycleRecipe(
                    recipeId,
                    inputMaterial,
                    rewards,
                    autoGenerated,
                    returnPercentMin,
                    returnPercentMax
            ));
        }

        // Happens when auto-recipe resolved nothing for every matched material.
        if (resolvedRecipes.isEmpty()) {
            logRecipeError(recipeId, "console.no-auto-recipes-resolved");
            return null;
        }

        return resolvedRecipes;
    }

    /**
     * A missing rewards section yields an empty list rather than an error, but one invalid reward
     * fails the whole entry.
     */
    private List<RecycleReward> parseManualRewards(YamlConfiguration config, String recipeId, String base) {
        ConfigurationSection rewardsSection = config.getConfigurationSection(base + ".rewards");
        if (rewardsSection == null) {
            return new ArrayList<>();
        }

        List<RecycleReward> rewards = new ArrayList<>();
        for (String rewardId : rewardsSection.getKeys(false)) {
            String rewardBase = base + ".rewards." + rewardId;
            RecycleReward reward = parseReward(config, recipeId, rewardId, rewardBase);
            if (reward == null) {
                return null;
            }
            rewards.add(reward);
        }
        return rewards;
    }

    /**
     * Resolves one fixed material or a wildcard material expression to a sorted list of matching materials.
     */
    private List<Material> resolveInputMaterials(String configuredMaterial) {
        if (configuredMaterial == null || configuredMaterial.isBlank()) {
            return Collections.emptyList();
        }

        String normalized = configuredMaterial.trim().toUpperCase(Locale.ROOT);
        if (!containsWildcard(normalized)) {
            Material exactMaterial = parseMaterial(normalized);
            if (exactMaterial == null || exactMaterial.isAir()) {
                return Collections.emptyList();
            }
            return List.of(exactMaterial);
        }

        Pattern pattern = Pattern.compile(wildcardToRegex(normalized));
        List<Material> matchingMaterials = new ArrayList<>();
        for (Material material : Material.values()) {
            if (material.isAir()) {
                continue;
            }
            if (pattern.matcher(material.name()).matches()) {
                matchingMaterials.add(material);
            }
        }

        matchingMaterials.sort((left, right) -> left.name().compareTo(right.name()));
        return matchingMaterials;
    }

    private boolean containsWildcard(String value) {
        return value != null && (value.indexOf('*') >= 0 || value.indexOf('?') >= 0);
    }

    /**
     * Each literal character is quoted separately, so regex metacharacters in the config are
     * matched literally, and the anchors force a whole-name match. "OAK_?" becomes
     * ^\QO\E\QA\E\QK\E\Q_\E.$, which matches OAK_ followed by exactly one character.
     */
    private String wildcardToRegex(String wildcardExpression) {
        StringBuilder regex = new StringBuilder("^");
        for (int index = 0; index < wildcardExpression.length(); index++) {
            char current = wildcardExpression.charAt(index);
            if (current == '*') {
                regex.append(".*");
            } else if (current == '?') {
                regex.append('.');
            } else {
                regex.append(Pattern.quote(String.valueOf(current)));
            }
        }
        regex.append('$');
        return regex.toString();
    }

    /**
     * Defaults are min 1, max equal to min, and chance 100. The rules are min ≥ 0, max ≥ min, max
     * > 0 and chance within 0 to 100. For example, min 0 with max 0 fails the zero check, while
     * min 0 with max 2 is accepted.
     */
    private RecycleReward parseReward(YamlConfiguration config, String recipeId, String rewardId, String rewardBase) {
        String rewardMaterialName = config.getString(rewardBase + ".material");
        Material rewardMaterial = parseMaterial(rewardMaterialName);
        if (rewardMaterial == null || rewardMaterial.isAir()) {
            logRewardError(recipeId, rewardId, "console.invalid-reward-material", "%material%", String.valueOf(rewardMaterialName));
            return null;
        }

        int min = config.getInt(rewardBase + ".min", 1);
        int max = config.getInt(rewardBase + ".max", min);
        double chance = config.getDouble(rewardBase + ".chance", 100.0D);

        if (min < 0) {
            logRewardError(recipeId, rewardId, "console.invalid-min-amount", "%amount%", String.valueOf(min));
            return null;
        }
        if (max < min) {
            logRewardError(recipeId, rewardId, "console.invalid-max-amount", "%min%", String.valueOf(min), "%max%", String.valueOf(max));
            return null;
        }
        if (max <= 0) {
            logRewardError(recipeId, rewardId, "console.reward-amount-zero");
            return null;
        }
        if (chance < 0.0D || chance > 100.0D) {
            logRewardError(recipeId, rewardId, "console.invalid-reward-chance", "%chance%", String.valueOf(chance));
            return null;
        }

        return new RecycleReward(rewardId, rewardMaterial, min, max, chance);
    }

    /**
     * Null or blank names give null; unmatched names give null from matchMaterial.
     */
    private Material parseMaterial(String materialName) {
        if (materialName == null || materialName.isBlank()) {
            return null;
        }
        return Material.matchMaterial(materialName.trim().toUpperCase(Locale.ROOT));
    }

    private void logRecipeError(String recipeId, String messageKey, String... replacements) {
        String message = plugin.getLanguageManager().getRaw(messageKey);
        message = replaceAll(message, replacements);
        plugin.getLogger().severe("[Rezept: " + recipeId + "] " + message);
    }

    private void logRewardError(String recipeId, String rewardId, String messageKey, String... replacements) {
        String message = plugin.getLanguageManager().getRaw(messageKey);
        message = replaceAll(message, replacements);
        plugin.getLogger().severe("[Rezept: " + recipeId + " | Reward: " + rewardId + "] " + message);
    }

    /**
     * Replacements are read as placeholder/value pairs, and a trailing unpaired element is
     * ignored. Each pair replaces every literal occurrence, in order.
     */
    private String replaceAll(String message, String... replacements) {
        String result = message;
        for (int i = 0; i + 1 < replacements.length; i += 2) {
            result = result.replace(replacements[i], replacements[i + 1]);
        }
        return result;
    }
}
