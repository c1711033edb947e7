package me.garmetix.recycler.gui;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

/**
 * Marker-Holder, an dem Recycler-Menüs erkannt werden.
 */
public final class RecyclerHolder implements InventoryHolder {

    /**
     * Returns null. The plugin only tests for this holder with instanceof.
     */
    @Override
    public Inventory getInventory() {
        return null;
    }
}
