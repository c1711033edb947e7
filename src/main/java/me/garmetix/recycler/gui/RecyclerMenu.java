/*
 * Builds the six-row recycler chest menu and keeps its preview in step with the stack in the input
 * slot. open puts a filler pane in every slot, then empties the input and reward slots and shows
 * the info book and a gray unavailable button. refreshPreview takes such an inventory and rebuilds
 * the reward slots and the confirm button from the input's recipe. All display text is looked up
 * by key in the language manager, and each sound's settings are read from the plugin config under
 * sounds.<type> every time it plays.
 */
package me.garmetix.recycler.gui;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import me.garmetix.recycler.RecyclerPlugin;
import me.garmetix.recycler.model.RecycleRecipe;
import me.garmetix.recycler.model.RecycleReward;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Building the Inventory, Syncing the GUI and playing Sounds
 */
public final class RecyclerMenu {

    /**
     * Six rows of nine, so slot indices run from 0 to 53, and every index in RecyclerSlots must
     * stay inside that range.
     */
    public static final int MENU_SIZE = 54;

    /**
     * Formats a chance with at most two decimals and no trailing zeros, so 12.5 prints as 12.5 and
     * 50.0 prints as 50.
     */
    private static final DecimalFormat CHANCE_FORMAT = new DecimalFormat("0.##");

    private final RecyclerPlugin plugin;

    public RecyclerMenu(RecyclerPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Order matters: the background fill also covers the input and reward slots, so they are
     * emptied afterwards. The confirm slot starts as the unavailable button because the input
     * starts empty.
     */
    public void open(Player openedBy) {
        Component title = plugin.getLanguageManager().getComponent("gui.title");
        Inventory inventory = plugin.getServer().createInventory(new RecyclerHolder(), MENU_SIZE, title);
        fillBackground(inventory);
        inventory.setItem(RecyclerSlots.INPUT, null);
        clearRewardSlots(inventory);
        inventory.setItem(RecyclerSlots.INFO, createInfoItem());
        inventory.setItem(RecyclerSlots.CONFIRM, createUnavailableButton());
        openedBy.openInventory(inventory);
        playConfiguredSound(openedBy, "open");
    }

    /**
     * Skips any inventory whose holder is not a RecyclerHolder. Reward slots are emptied first so
     * that an earlier input's rewards never linger. An empty input, a blocked item or a missing
     * recipe each leave those slots empty and show the unavailable button.
     */
    public void refreshPreview(Inventory inventory) {
        if (!(inventory.getHolder() instanceof RecyclerHolder)) {
            return;
        }
        clearRewardSlots(inventory);
        inventory.setItem(RecyclerSlots.INFO, createInfoItem());
        ItemStack input = inventory.getItem(RecyclerSlots.INPUT);
        if (input == null || input.getType().isAir()) {
            setUnavailableButton(inventory);
            return;
        }

        // The security checker is optional here; when it is absent, no item counts as blocked.
        if (plugin.getItemSecurityChecker() != null && plugin.getItemSecurityChecker().isBlocked(input)) {
            setUnavailableButton(inventory);
            return;
        }

        RecycleRecipe recipe = plugin.getRecycleManager().getRecipe(input.getType());
        if (recipe == null) {
            setUnavailableButton(inventory);
            return;
        }
        List<RecycleReward> rewards = recipe.getRewards();
        // At most six rewards are shown, one per REWARDS entry. A recipe with eight rewards fills
        // slots 24, 25, 33, 34, 42 and 43 and leaves the last two out of the preview, while fewer
        // rewards leave the later slots empty.
        for (int index = 0; index < rewards.size() && index < RecyclerSlots.REWARDS.length; index++) {
            RecycleReward reward = rewards.get(index);
            inventory.setItem(RecyclerSlots.REWARDS[index], createRewardItem(recipe, reward));
        }
        inventory.setItem(RecyclerSlots.CONFIRM, createConfirmButton());
    }

    public void playSuccessSound(Player player) {
        playConfiguredSound(player, "success");
    }

    public void playErrorSound(Player player) {
        playConfiguredSound(player, "error");
    }

    private void setUnavailableButton(Inventory inventory) {
        inventory.setItem(RecyclerSlots.CONFIRM, createUnavailableButton());
    }

    /**
     * Each slot gets its own clone, so no two slots are handed the same ItemStack object.
     */
    private void fillBackground(Inventory inventory) {
        ItemStack filler = createFillerItem();
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            inventory.setItem(slot, filler.clone());
        }
    }

    private void clearRewardSlots(Inventory inventory) {
        for (int slot : RecyclerSlots.REWARDS) {
            inventory.setItem(slot, null);
        }
    }

    private ItemStack createFillerItem() {
        ItemStack item = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        ItemMeta meta = item.getItemMeta();
        meta.displayName(plugin.getLanguageManager().getComponent("gui.filler.name"));
        item.setItemMeta(meta);
        return item;
    }

    private ItemStack createInfoItem() {
        ItemStack item = new ItemStack(Material.BOOK);
        ItemMeta meta = item.getItemMeta();
        meta.displayName(plugin.getLanguageManager().getComponent("gui.information.name"));
        meta.lore(plugin.getLanguageManager().getComponentList("gui.information.lore"));
        item.setItemMeta(meta);
        return item;
    }

    private ItemStack createConfirmButton() {
        ItemStack item = new ItemStack(Material.LIME_DYE);
        ItemMeta meta = item.getItemMeta();
        meta.displayName(plugin.getLanguageManager().getComponent("gui.confirm.name"));
        meta.lore(plugin.getLanguageManager().getComponentList("gui.confirm.lore"));
        item.setItemMeta(meta);
        return item;
    }

    private ItemStack createUnavailableButton() {
        ItemStack item = new ItemStack(Material.GRAY_DYE);
        ItemMeta meta = item.getItemMeta();
        meta.displayName(plugin.getLanguageManager().getComponent("gui.unavailable.name"));
        meta.lore(plugin.getLanguageManager().getComponentList("gui.unavailable.lore"));
        item.setItemMeta(meta);
        return item;
    }

    /**
     * The amount line shows the preview range. Fixed recipes add a chance line, while automatic
     * recipes add a blank line and a return-percent line instead. The language manager fills in
     * the %min%, %max% and %chance% placeholders.
     */
    private ItemStack createRewardItem(RecycleRecipe recipe, RecycleReward reward) {
        ItemStack item = new ItemStack(reward.getMaterial());
        ItemMeta meta = item.getItemMeta();
        Map<String, String> placeholders = Map.of(
                "min", String.valueOf(previewMinimum(recipe, reward)),
                "max", String.valueOf(previewMaximum(recipe, reward)),
                "chance", CHANCE_FORMAT.format(reward.getChance())
        );
        List<Component> lore = new ArrayList<>();
        lore.add(plugin.getLanguageManager().getComponent("gui.reward.amount", placeholders));
        if (!recipe.isAutomaticRecipe()) {
            lore.add(plugin.getLanguageManager().getComponent("gui.reward.chance", placeholders));
        }
        if (recipe.isAutomaticRecipe()) {
            lore.add(Component.empty());
            Map<String, String> percentPlaceholders = Map.of(
                    "min_percent", String.valueOf(recipe.getMinimumReturnPercent()),
                    "max_percent", String.valueOf(recipe.getMaximumReturnPercent())
            );
            lore.add(plugin.getLanguageManager().getComponent("gui.reward.return-percent", percentPlaceholders));
        }
        meta.lore(lore);
        item.setItemMeta(meta);
        return item;
    }


    /**
     * Automatic recipes scale the reward's maximum amount, not its minimum, by the minimum return
     * percent and round down. Max 9 at 25 percent gives 2.25, shown as 2. Dividing by 100.0 keeps
     * the fraction.
     */
    private int previewMinimum(RecycleRecipe recipe, RecycleReward reward) {
        if (!recipe.isAutomaticRecipe()) {
            return reward.getMinAmount();
        }
        return (int) Math.floor(reward.getMaxAmount() * (recipe.getMinimumReturnPercent() / 100.0));
    }

    /**
     * Counterpart that rounds up using the maximum return percent: max 9 at 75 percent gives 6.75,
     * shown as 7.
     */
    private int previewMaximum(RecycleRecipe recipe, RecycleReward reward) {
        if (!recipe.isAutomaticRecipe()) {
            return reward.getMaxAmount();
        }
        return (int) Math.ceil(reward.getMaxAmount() * (recipe.getMaximumReturnPercent() / 100.0));
    }

    /**
     * Types other than success and error, such as open, fall back to the smithing-table sound.
     * Volume and pitch default to 1.0.
     */
    private void playConfiguredSound(Player player, String soundType) {
        if (!plugin.getConfig().getBoolean("sounds.enabled", true)) {
            return;
        }
        String path = "sounds." + soundType;
        String defaultSound = switch (soundType) {
            case "success" -> "BLOCK_ANVIL_USE";
            case "error" -> "ENTITY_VILLAGER_NO";
            default -> "BLOCK_SMITHING_TABLE_USE";
        };
        String soundName = plugin.getConfig().getString(path + ".sound", defaultSound);
        float volume = (float) plugin.getConfig().getDouble(path + ".volume", 1.0D);
        float pitch = (float) plugin.getConfig().getDouble(path + ".pitch", 1.0D);
        // A blank sound name silences just this one sound without turning off the others.
        if (soundName == null || soundName.isBlank()) {
            return;
        }
        Sound sound;
        try {
            // Trimming and upper-casing with the root locale lets a config value such as "
            // block_anvil_use " match BLOCK_ANVIL_USE.
            sound = Sound.valueOf(soundName.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException exception) {
            // A name that is no sound plays nothing.
            return;
        }
        player.playSound(player.getLocation(), sound, volume, pitch);
    }
}
