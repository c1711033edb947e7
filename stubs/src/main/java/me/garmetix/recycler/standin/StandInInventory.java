// Stand-in for the Paper server: an inventory whose slots really hold and stack items.
package me.garmetix.recycler.standin;

import java.util.HashMap;

import net.kyori.adventure.text.Component;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public class StandInInventory implements Inventory {

    private final InventoryHolder holder;
    private final ItemStack[] slots;
    private final Component title;

    public StandInInventory(InventoryHolder holder, int size, Component title) {
        this.holder = holder;
        this.slots = new ItemStack[size];
        this.title = title;
    }

    Component getTitle() {
        return title;
    }

    @Override
    public InventoryHolder getHolder() {
        return holder;
    }

    @Override
    public ItemStack getItem(int index) {
        return slots[index];
    }

    @Override
    public void setItem(int index, ItemStack item) {
        slots[index] = item == null || item.getType().isAir() ? null : item.clone();
    }

    @Override
    public int getSize() {
        return slots.length;
    }

    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftovers = new HashMap<>();
        for (int index = 0; index < items.length; index++) {
            ItemStack item = items[index];
            // A null item throws NullPointerException here, whereas Bukkit rejects it with
            // IllegalArgumentException.
            int remaining = fill(item, item.getAmount(), false);
            remaining = fill(item, remaining, true);
            if (remaining > 0) {
                leftovers.put(index, withAmount(item, remaining));
            }
        }
        return leftovers;
    }

    /**
     * Puts up to remaining of the item into partial stacks of it, or into empty slots, and returns
     * what is left.
     */
    private int fill(ItemStack item, int remaining, boolean emptySlots) {
        for (int slot = 0; slot < slots.length && remaining > 0; slot++) {
            ItemStack present = slots[slot];
            if (emptySlots ? present != null : present == null || !present.isSimilar(item)) {
                continue;
            }
            int amount = present == null ? 0 : present.getAmount();
            // Only the item's own maximum caps a slot here; Bukkit also caps it at the inventory's
            // maximum stack size.
            int moved = Math.min(remaining, item.getMaxStackSize() - amount);
            if (moved > 0) {
                slots[slot] = withAmount(item, amount + moved);
                remaining -= moved;
            }
        }
        return remaining;
    }

    static ItemStack withAmount(ItemStack item, int amount) {
        ItemStack copy = item.clone();
        copy.setAmount(amount);
        return copy;
    }
}
