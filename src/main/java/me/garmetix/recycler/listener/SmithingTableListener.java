package me.garmetix.recycler.listener;

import me.garmetix.recycler.RecyclerPlugin;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;

/**
 * Opens the recycler when a player sneaks and right-clicks a smithing table. Every other
 * interaction, a plain right click on the table included, is left to the game.
 */
public final class SmithingTableListener implements Listener {

    private final RecyclerPlugin plugin;

    public SmithingTableListener(RecyclerPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Default priority, and ignoreCancelled is not set, so this also runs for events another
     * listener cancelled.
     */
    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
        // The game fires one event per hand; only the main hand's opens the menu, so it opens once.
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK || event.getHand() != EquipmentSlot.HAND) {
            return;
        }
        Block block = event.getClickedBlock();
        // This is checked before sneaking, so clicks on other blocks return at once.
        if (block == null || block.getType() != Material.SMITHING_TABLE) {
            return;
        }
        Player player = event.getPlayer();
        // A plain right click returns here uncancelled, so the smithing table's own menu opens as
        // usual.
        if (!player.isSneaking()) {
            return;
        }
        // Cancelled so that the smithing table's own menu does not open over the recycler.
        event.setCancelled(true);
        plugin.getRecyclerMenu().open(player);
    }
}
