/*
 * Fixed slot indices for the recycler menu's input, info, confirm and six reward slots.
 */
package me.garmetix.recycler.gui;

public final class RecyclerSlots {

    public static final int INPUT = 20;
    public static final int INFO = 22;
    public static final int CONFIRM = 31;

    public static final int[] REWARDS = {24, 25, 33, 34, 42, 43};

    private RecyclerSlots() {
    }
}
