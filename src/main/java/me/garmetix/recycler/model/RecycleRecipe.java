/*
 * Holds one recycling definition: an identifier, the input material, the reward list, an automatic
 * flag and a minimum and maximum return percentage. All values are fixed at construction and read
 * back through getters.
 */
package me.garmetix.recycler.model;

import java.util.Collections;
import java.util.List;

import org.bukkit.Material;

public final class RecycleRecipe {

    private final String id;
    private final Material inputMaterial;
    private final List<RecycleReward> rewards;
    private final boolean automaticRecipe;
    private final int minimumReturnPercent;
    private final int maximumReturnPercent;

    public RecycleRecipe(
            String id,
            Material inputMaterial,
            List<RecycleReward> rewards,
            boolean automaticRecipe,
            int minimumReturnPercent,
            int maximumReturnPercent
    ) {
        this.id = id;
        this.inputMaterial = inputMaterial;
        // List.copyOf takes its own snapshot, so later edits to the caller's list do not reach the
        // recipe; it throws NullPointerException if the list or any element is null.
        this.rewards = List.copyOf(rewards);
        this.automaticRecipe = automaticRecipe;
        this.minimumReturnPercent = minimumReturnPercent;
        this.maximumReturnPercent = maximumReturnPercent;
    }

    public String getId() {
        return id;
    }

    public Material getInputMaterial() {
        return inputMaterial;
    }

    public List<RecycleReward> getRewards() {
        // The stored list is already unmodifiable from List.copyOf, so this wrapper copies nothing
        // and callers get a read-only view.
        return Collections.unmodifiableList(rewards);
    }

    public boolean isAutomaticRecipe() {
        return automaticRecipe;
    }

    public int getMinimumReturnPercent() {
        return minimumReturnPercent;
    }

    public int getMaximumReturnPercent() {
        return maximumReturnPercent;
    }
}
