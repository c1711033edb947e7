/*
 * Handles inventory events for two custom menus, told apart by the holder type of the top
 * inventory: a recycler menu with one editable input slot, and a paginated recipe list that is
 * read-only. In the recycler, clicks and drags on top slots are cancelled except at the input
 * slot, and clicks in the player's own inventory are turned into manual moves into that input.
 * Each change is followed by a preview refresh, deferred one tick when the server applies the
 * change itself. The confirm slot consumes one input item, rolls each reward's chance and amount,
 * and gives the rewards to the player. The input item goes back to the player when the menu closes
 * or the recipe list is opened.
 */
package me.garmetix.recycler.listener;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import me.garmetix.recycler.RecyclerPlugin;
import me.garmetix.recycler.gui.RecipeListHolder;
import me.garmetix.recycler.gui.RecipeListSlots;
import me.garmetix.recycler.gui.RecyclerHolder;
import me.garmetix.recycler.gui.RecyclerSlots;
import me.garmetix.recycler.model.RecycleRecipe;
import me.garmetix.recycler.model.RecycleReward;

import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public final class RecyclerMenuListener implements Listener {

    private final RecyclerPlugin plugin;
    /**
     * Holds the IDs of players whose recycle is running. A second recycle call for the same player
     * returns early because add reports the ID as already present. Entries are removed in the
     * finally block and on close.
     */
    private final Set<UUID> processingPlayers = new HashSet<>();

    public RecyclerMenuListener(RecyclerPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // The holder type decides which menu the event belongs to. The recipe list is checked
        // first because all of its clicks are cancelled.
        Inventory topInventory = event.getView().getTopInventory();

        if (topInventory.getHolder() instanceof RecipeListHolder holder) {
            handleRecipeListClick(event, holder);
            return;
        }

        if (!(topInventory.getHolder() instanceof RecyclerHolder)) {
            return;
        }

        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }

        int rawSlot = event.getRawSlot();
        // Raw slots below zero come from clicks outside the inventory window. They get no
        // cancellation and no handling here.
        if (rawSlot < 0) {
            return;
        }

        // These click types can pull items from, or swap items into, top slots in ways the slot
        // checks below do not cover, so they are cancelled wherever they land.
        if (event.getClick() == ClickType.DOUBLE_CLICK
                || event.getClick() == ClickType.NUMBER_KEY
                || event.getClick() == ClickType.SWAP_OFFHAND) {
            event.setCancelled(true);
            return;
        }

        // Slot 22 opens the recipe list, slot 31 recycles, slot 20 is the input slot
        if (rawSlot < topInventory.getSize()) {
            if (rawSlot == RecyclerSlots.INFO) {
                event.setCancelled(true);
                returnInputBeforeOpeningList(player, topInventory);
                plugin.getRecipeListMenu().open(player, 0);
                return;
            }

            if (rawSlot == RecyclerSlots.CONFIRM) {
                event.setCancelled(true);
                recycleItem(player, topInventory);
                return;
            }

            // The server applies the input-slot click only after this event returns, so the
            // preview refresh waits a tick.
            if (rawSlot == RecyclerSlots.INPUT) {
                updatePreviewLater(topInventory);
                return;
            }

            // All other top slots only display items, so taking from them or placing into them is
            // blocked.
            event.setCancelled(true);
            return;
        }

        // From here on, the click is in the player's own bottom inventory.
        ItemStack clickedItem = event.getCurrentItem();
        if (clickedItem == null || clickedItem.getType().isAir()) {
            return;
        }

        boolean supportedClick = event.isShiftClick()
                || event.getClick() == ClickType.LEFT
                || event.getClick() == ClickType.RIGHT;

        // Other click types on the player's inventory, such as middle click or drop, are neither
        // cancelled nor handled.
        if (!supportedClick) {
            return;
        }

        // The vanilla move is cancelled and redone by hand so items land only in the input slot. A
        // right click moves one item, and a left click or shift-click moves the whole stack. The
        // preview refreshes immediately because the move has already happened.
        event.setCancelled(true);
        boolean moveOneItem = event.getClick() == ClickType.RIGHT && !event.isShiftClick();
        moveItemToInput(topInventory, event.getClickedInventory(), event.getSlot(), clickedItem, moveOneItem);
        plugin.getRecyclerMenu().refreshPreview(topInventory);
    }

    /**
     * Cancels every click, including clicks in the bottom inventory, then reacts only to the
     * navigation slots. Previous requires a page above zero. Next adds one to the page with no
     * upper bound checked here.
     */
    private void handleRecipeListClick(InventoryClickEvent event, RecipeListHolder holder) {
        event.setCancelled(true);

        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }

        int rawSlot = event.getRawSlot();
        if (rawSlot < 0 || rawSlot >= event.getView().getTopInventory().getSize()) {
            return;
        }

        if (rawSlot == RecipeListSlots.BACK) {
            plugin.getRecyclerMenu().open(player);
            return;
        }

        if (rawSlot == RecipeListSlots.PREVIOUS && holder.getPage() > 0) {
            plugin.getRecipeListMenu().open(player, holder.getPage() - 1);
            return;
        }

        if (rawSlot == RecipeListSlots.NEXT) {
            plugin.getRecipeListMenu().open(player, holder.getPage() + 1);
        }
    }

    /**
     * Clears the slot before giving a clone. When the list replaces this menu, the resulting close
     * event then finds an empty input and neither returns the item a second time nor sends the
     * returned message.
     */
    private void returnInputBeforeOpeningList(Player player, Inventory inventory) {
        ItemStack input = inventory.getItem(RecyclerSlots.INPUT);
        if (input == null || input.getType().isAir()) {
            return;
        }

        inventory.setItem(RecyclerSlots.INPUT, null);
        giveItemSafely(player, input.clone());
    }

    @EventHandler
    public void onInventoryDrag(InventoryDragEvent event) {
        Inventory topInventory = event.getView().getTopInventory();
        if (topInventory.getHolder() instanceof RecipeListHolder) {
            event.setCancelled(true);
            return;
        }
        if (!(topInventory.getHolder() instanceof RecyclerHolder)) {
            return;
        }

        // A drag is cancelled if any of its slots falls in the top inventory other than the input
        // slot. Drags limited to the input slot and the player's inventory go through, followed by
        // a deferred refresh.
        for (int rawSlot : event.getRawSlots()) {
            if (rawSlot < topInventory.getSize() && rawSlot != RecyclerSlots.INPUT) {
                event.setCancelled(true);
                return;
            }
        }

        updatePreviewLater(topInventory);
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        Inventory inventory = event.getInventory();
        if (!(inventory.getHolder() instanceof RecyclerHolder)) {
            return;
        }

        if (!(event.getPlayer() instanceof Player player)) {
            return;
        }

        processingPlayers.remove(player.getUniqueId());

        ItemStack inputItem = inventory.getItem(RecyclerSlots.INPUT);
        if (inputItem == null || inputItem.getType().isAir()) {
            return;
        }

        // Emptying the slot before handing out the clone keeps the item from existing both in the
        // menu and in the player's inventory.
        inventory.setItem(RecyclerSlots.INPUT, null);
        giveItemSafely(player, inputItem.clone());
        player.sendMessage(plugin.getLanguageManager().getMessage("messages.item-returned"));
    }

    /**
     * Merges into the input only if the input is empty or holds a similar item, and moves no more
     * than the free stack space. Example: the input holds 40 of an item that stacks to 64, and the
     * player left-clicks a similar stack of 30. Free space is 24, so 24 move and 6 stay in the
     * source. If the input holds a different item, nothing moves, and the click still stays
     * cancelled.
     */
    private void moveItemToInput(
            Inventory recyclerInventory,
            Inventory sourceInventory,
            int sourceSlot,
            ItemStack clickedItem,
            boolean moveOneItem
    ) {
        if (sourceInventory == null) {
            return;
        }

        ItemStack currentInput = recyclerInventory.getItem(RecyclerSlots.INPUT);
        int moveAmount = moveOneItem ? 1 : clickedItem.getAmount();

        if (currentInput == null || currentInput.getType().isAir()) {
            ItemStack movedItem = clickedItem.clone();
            movedItem.setAmount(moveAmount);

            recyclerInventory.setItem(RecyclerSlots.INPUT, movedItem);
            reduceSourceItem(sourceInventory, sourceSlot, clickedItem, moveAmount);
            return;
        }

        if (!currentInput.isSimilar(clickedItem)) {
            return;
        }

        int freeSpace = currentInput.getMaxStackSize() - currentInput.getAmount();
        if (freeSpace <= 0) {
            return;
        }

        int actualMoveAmount = Math.min(moveAmount, freeSpace);
        ItemStack updatedInput = currentInput.clone();
        updatedInput.setAmount(currentInput.getAmount() + actualMoveAmount);

        recyclerInventory.setItem(RecyclerSlots.INPUT, updatedInput);
        reduceSourceItem(sourceInventory, sourceSlot, clickedItem, actualMoveAmount);
    }

    /**
     * Writes a reduced clone into the source slot, or clears the slot when nothing remains. The
     * clicked stack itself is not mutated.
     */
    private void reduceSourceItem(Inventory sourceInventory, int sourceSlot, ItemStack sourceItem, int amount) {
        int remainingAmount = sourceItem.getAmount() - amount;

        if (remainingAmount <= 0) {
            sourceInventory.setItem(sourceSlot, null);
            return;
        }

        ItemStack remainingItem = sourceItem.clone();
        remainingItem.setAmount(remainingAmount);
        sourceInventory.setItem(sourceSlot, remainingItem);
    }

    /**
     * Steps run in order: the re-entry guard, the game mode checks, the input check, the
     * blocked-item check, and a recipe lookup by material. Only after all of them is one input
     * item consumed, whatever the stack size. Automatic recipes roll one return percent per
     * recycle, shared by all rewards and applied to each reward's max amount. Other recipes roll
     * each reward amount between its min and max. In both cases, each reward must first pass its
     * own chance roll.
     */
    private void recycleItem(Player player, Inventory inventory) {
        UUID playerId = player.getUniqueId();

        if (!processingPlayers.add(playerId)) {
            return;
        }

        try {
            // Creative mode is refused with a message and an error sound. Spectator mode returns
            // silently.
            if (player.getGameMode() == GameMode.CREATIVE) {
                player.sendMessage(plugin.getLanguageManager().getMessage("messages.creative-blocked"));
                plugin.getRecyclerMenu().playErrorSound(player);
                return;
            }

            if (player.getGameMode() == GameMode.SPECTATOR) {
                return;
            }

            ItemStack inputItem = inventory.getItem(RecyclerSlots.INPUT);
            if (inputItem == null || inputItem.getType().isAir()) {
                sendInvalidItem(player);
                return;
            }

            if (plugin.getItemSecurityChecker().isBlocked(inputItem)) {
                player.sendMessage(plugin.getLanguageManager().getMessage("messages.protected-item"));
                plugin.getRecyclerMenu().playErrorSound(player);
                return;
            }

            RecycleRecipe recipe = plugin.getRecycleManager().getRecipe(inputItem.getType());
            if (recipe == null) {
                player.sendMessage(plugin.getLanguageManager().getMessage("messages.recipe-not-found"));
                plugin.getRecyclerMenu().playErrorSound(player);
                return;
            }

            removeOneInputItem(inventory, inputItem);

            int receivedRewards = 0;
            // Non-automatic recipes get 100, but the value is read only on the automatic path.
            int automaticReturnPercent = recipe.isAutomaticRecipe() ? randomReturnPercent(recipe) : 100;

            for (RecycleReward reward : recipe.getRewards()) {
                if (!winsReward(reward)) {
                    continue;
                }

                int amount = recipe.isAutomaticRecipe()
                        ? applyReturnPercent(reward.getMaxAmount(), automaticReturnPercent)
                        : randomAmount(reward);

                // Rewards that roll zero are skipped and not counted, so the no-reward message can
                // still follow the recycled message.
                if (amount <= 0) {
                    continue;
                }

                giveReward(player, reward, amount);
                receivedRewards++;
            }

            player.sendMessage(plugin.getLanguageManager().getMessage("messages.recycled"));
            if (receivedRewards == 0) {
                player.sendMessage(plugin.getLanguageManager().getMessage("messages.no-reward"));
            }
            plugin.getRecyclerMenu().playSuccessSound(player);
            plugin.getRecyclerMenu().refreshPreview(inventory);
        } finally {
            processingPlayers.remove(playerId);
        }
    }

    /**
     * Returns an integer in the inclusive range min to max. For example, min 50 and max 80 can
     * give any value from 50 through 80.
     */
    private int randomReturnPercent(RecycleRecipe recipe) {
        int minimum = recipe.getMinimumReturnPercent();
        int maximum = recipe.getMaximumReturnPercent();

        if (minimum == maximum) {
            return minimum;
        }

        return ThreadLocalRandom.current().nextInt(minimum, maximum + 1);
    }

    /**
     * Scales the amount by a percent and treats the fractional remainder as the chance of one
     * extra item. Example: an amount of 5 at 30 percent gives 1.5, which is 1 guaranteed plus a 50
     * percent chance of a second. Percents of 100 or more return the amount unchanged, never more.
     */
    private int applyReturnPercent(int originalAmount, int returnPercent) {
        if (originalAmount <= 0 || returnPercent <= 0) {
            return 0;
        }

        if (returnPercent >= 100) {
            return originalAmount;
        }

        double exactAmount = originalAmount * (returnPercent / 100.0D);
        int guaranteedAmount = (int) Math.floor(exactAmount);
        double fractionalChance = exactAmount - guaranteedAmount;

        if (fractionalChance > 0.0D && ThreadLocalRandom.current().nextDouble() < fractionalChance) {
            guaranteedAmount++;
        }

        return Math.min(originalAmount, guaranteedAmount);
    }

    /**
     * The chance is a percent. At 25.0, nextDouble(100) falls below 25 in a quarter of rolls.
     * Values of 100 or more always win, and values of 0 or less never win.
     */
    private boolean winsReward(RecycleReward reward) {
        if (reward.getChance() >= 100.0D) {
            return true;
        }

        if (reward.getChance() <= 0.0D) {
            return false;
        }

        return ThreadLocalRandom.current().nextDouble(100.0D) < reward.getChance();
    }

    /**
     * Inclusive on both ends, with no random call when min equals max.
     */
    private int randomAmount(RecycleReward reward) {
        int minimum = reward.getMinAmount();
        int maximum = reward.getMaxAmount();

        if (minimum == maximum) {
            return minimum;
        }

        return ThreadLocalRandom.current().nextInt(minimum, maximum + 1);
    }

    /**
     * Splits the amount into stacks no larger than the material's max stack size. For example, 100
     * of a material that stacks to 64 becomes one stack of 64 and one of 36.
     */
    private void giveReward(Player player, RecycleReward reward, int amount) {
        int maximumStackSize = reward.getMaterial().getMaxStackSize();
        int remaining = amount;

        while (remaining > 0) {
            int currentAmount = Math.min(remaining, maximumStackSize);
            ItemStack rewardItem = new ItemStack(reward.getMaterial(), currentAmount);
            giveItemSafely(player, rewardItem);
            remaining -= currentAmount;
        }
    }

    /**
     * addItem returns the parts that did not fit, and each of those is dropped at the player's
     * location.
     */
    private void giveItemSafely(Player player, ItemStack item) {
        Map<Integer, ItemStack> leftovers = player.getInventory().addItem(item);

        for (ItemStack leftover : leftovers.values()) {
            player.getWorld().dropItemNaturally(player.getLocation(), leftover);
        }
    }

    /**
     * A stack of one clears the slot. Larger stacks are replaced by a clone with one fewer item.
     */
    private void removeOneInputItem(Inventory inventory, ItemStack inputItem) {
        if (inputItem.getAmount() <= 1) {
            inventory.setItem(RecyclerSlots.INPUT, null);
            return;
        }

        ItemStack remainingInput = inputItem.clone();
        remainingInput.setAmount(inputItem.getAmount() - 1);
        inventory.setItem(RecyclerSlots.INPUT, remainingInput);
    }

    private void sendInvalidItem(Player player) {
        player.sendMessage(plugin.getLanguageManager().getMessage("messages.invalid-item"));
        plugin.getRecyclerMenu().playErrorSound(player);
    }

    /**
     * Runs on the next server tick, after the click or drag has changed the input slot. The holder
     * type is checked again inside the task before the refresh.
     */
    private void updatePreviewLater(Inventory inventory) {
        plugin.getServer().getScheduler().runTask(plugin, () -> {
            if (!(inventory.getHolder() instanceof RecyclerHolder)) {
                return;
            }

            plugin.getRecyclerMenu().refreshPreview(inventory);
        });
    }
}
