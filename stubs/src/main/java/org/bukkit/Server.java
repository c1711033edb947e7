// Stand-in for the Paper API: the server as plug-ins see it.
package org.bukkit;

import java.util.Collection;
import java.util.Iterator;
import java.util.logging.Logger;

import net.kyori.adventure.text.Component;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.Recipe;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {

    PluginManager getPluginManager();

    Collection<? extends Player> getOnlinePlayers();

    Inventory createInventory(InventoryHolder owner, int size, Component title);

    BukkitScheduler getScheduler();

    Iterator<Recipe> recipeIterator();

    boolean addRecipe(Recipe recipe);

    boolean dispatchCommand(CommandSender sender, String commandLine);

    String getName();

    String getVersion();

    boolean getOnlineMode();

    Logger getLogger();
}
