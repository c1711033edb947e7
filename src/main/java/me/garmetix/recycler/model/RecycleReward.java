package me.garmetix.recycler.model;

import org.bukkit.Material;

/**
 * Immutable reward of a recycle recipe: between min and max items of one material, paid when a
 * roll wins the chance, a percent from 0 to 100. Values are stored as given, with no check.
 */
public final class RecycleReward {

    private final String id;
    private final Material material;
    /**
     * Both ends count: min 1 and max 3 can pay 1, 2 or 3.
     */
    private final int minAmount;
    private final int maxAmount;
    /**
     * A percent, e.g. 50 for half of the rolls, not a fraction from 0 to 1.
     */
    private final double chance;

    public RecycleReward(String id, Material material, int minAmount, int maxAmount, double chance) {
        this.id = id;
        this.material = material;
        this.minAmount = minAmount;
        this.maxAmount = maxAmount;
        this.chance = chance;
    }

    public Material getMaterial() {
        return material;
    }

    public int getMinAmount() {
        return minAmount;
    }

    public int getMaxAmount() {
        return maxAmount;
    }

    public double getChance() {
        return chance;
    }
}
