// Stand-in for the Paper API: slots that hold item stacks.
package org.bukkit.inventory;

import java.util.HashMap;

public interface Inventory {

    InventoryHolder getHolder();

    ItemStack getItem(int index);

    void setItem(int index, ItemStack item);

    int getSize();

    /**
     * Fills partial stacks of the same item first, then empty slots, and returns what did not fit
     * keyed by the index of the given stack.
     */
    HashMap<Integer, ItemStack> addItem(ItemStack... items);
}
