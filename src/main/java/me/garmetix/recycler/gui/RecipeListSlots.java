/*
 * Slot layout of the 54-slot recipe list: slots below 45 hold recipes, and the bottom row holds
 * the previous, back and next buttons.
 */
package me.garmetix.recycler.gui;

public final class RecipeListSlots {

    public static final int CONTENT_SIZE = 45;
    public static final int PREVIOUS = 45;
    public static final int BACK = 49;
    public static final int NEXT = 53;

    private RecipeListSlots() {
    }
}
