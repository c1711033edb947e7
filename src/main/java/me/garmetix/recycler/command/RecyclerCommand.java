/*
 * Handles the recycler command, whose only subcommand is reload: it checks a configurable
 * permission, reloads the plugin files and reports success or failure in the selected language.
 */
package me.garmetix.recycler.command;

import me.garmetix.recycler.RecyclerPlugin;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.jetbrains.annotations.NotNull;

public final class RecyclerCommand implements CommandExecutor {

    private final RecyclerPlugin plugin;

    public RecyclerCommand(RecyclerPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(
            @NotNull CommandSender sender,
            @NotNull Command command,
            @NotNull String label,
            @NotNull String[] args
    ) {
        // Exactly one argument matching reload in any case is accepted, so "/recycler Reload"
        // reloads while "/recycler reload now" gets the usage text. Returning true stops Bukkit
        // from also printing the plugin.yml usage.
        if (args.length != 1 || !args[0].equalsIgnoreCase("reload")) {
            sender.sendMessage(plugin.getLanguageManager().getMessage("messages.command-usage"));
            return true;
        }

        String reloadPermission = plugin.getConfig().getString("permissions.reload", "recycler.admin.reload");
        // The default above covers only a missing key; a blank or empty value falls back here too.
        if (reloadPermission == null || reloadPermission.isBlank()) {
            reloadPermission = "recycler.admin.reload";
        }

        if (!sender.hasPermission(reloadPermission)) {
            sender.sendMessage(plugin.getLanguageManager().getMessage("messages.no-permission"));
            return true;
        }

        boolean success = plugin.reloadPluginFiles();
        if (success) {
            sender.sendMessage(plugin.getLanguageManager().getMessage("messages.reloaded"));
        } else {
            sender.sendMessage(plugin.getLanguageManager().getMessage("messages.reload-failed"));
        }
        return true;
    }
}
