package me.garmetix.recycler.gui;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

/**
 * Marker holder of the recipe list; it carries the zero-based page shown, so that the navigation
 * buttons know where to go.
 */
public final class RecipeListHolder implements InventoryHolder {

    private final int page;

    /**
     * Any int is stored as given, with no range check.
     */
    public RecipeListHolder(int page) {
        this.page = page;
    }

    public int getPage() {
        return page;
    }

    /**
     * Returns null. Like RecyclerHolder, this holder is only tested for with instanceof.
     */
    @Override
    public Inventory getInventory() {
        return null;
    }
}
