/*
 * Sets up and shuts down a recycling plugin. On enable it merges bundled defaults into existing
 * config and language files, then loads languages, recycle.yml and recipes in that order, and
 * disables the plugin at the first of these steps that fails. Only after all three succeed does it
 * build the item checker and both menus, register two listeners, bind the recycler command and
 * start bStats. A reload repeats the file steps in the same order but reuses the existing
 * managers. Both reload and disable first close every open recycler or recipe-list menu and return
 * the item placed for recycling.
 */
package me.garmetix.recycler;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.logging.Level;

import me.garmetix.recycler.command.RecyclerCommand;
import me.garmetix.recycler.config.YamlDefaultsUpdater;
import me.garmetix.recycler.gui.RecipeListHolder;
import me.garmetix.recycler.gui.RecipeListMenu;
import me.garmetix.recycler.gui.RecyclerHolder;
import me.garmetix.recycler.gui.RecyclerMenu;
import me.garmetix.recycler.gui.RecyclerSlots;
import me.garmetix.recycler.language.LanguageManager;
import me.garmetix.recycler.listener.RecyclerMenuListener;
import me.garmetix.recycler.listener.SmithingTableListener;
import me.garmetix.recycler.manager.RecycleManager;
import me.garmetix.recycler.security.ItemSecurityChecker;

import org.bstats.bukkit.Metrics;
import org.bstats.charts.SimplePie;

import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public final class RecyclerPlugin extends JavaPlugin {

    private static final int BSTATS_PLUGIN_ID = 32532;

    private File recycleFile;
    private YamlConfiguration recycleConfig;
    private LanguageManager languageManager;
    private RecycleManager recycleManager;
    private RecyclerMenu recyclerMenu;
    private RecipeListMenu recipeListMenu;
    private ItemSecurityChecker itemSecurityChecker;
    private YamlDefaultsUpdater defaultsUpdater;

    @Override
    public void onEnable() {
        // Copies config.yml from the jar only when it is absent, so the defaults merge below has a
        // config file to update; language files are merged only if they already exist.
        saveDefaultConfig();
        this.defaultsUpdater = new YamlDefaultsUpdater(this);
        updateDefaultFiles();

        this.languageManager = new LanguageManager(this);
        // Languages load before recycle.yml so the error texts in loadRecycleConfig can be looked
        // up through getLanguageText instead of falling back to the German strings.
        if (!languageManager.loadLanguages()) {
            getLogger().severe("Die Sprachdateien konnten nicht geladen werden.");
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        if (!loadRecycleConfig()) {
            getLogger().severe("Die recycle.yml konnte nicht geladen werden. Das Plugin wird deaktiviert.");
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        // Recipes are loaded only after recycle.yml has been parsed into recycleConfig.
        this.recycleManager = new RecycleManager(this);
        if (!recycleManager.loadRecipes()) {
            getLogger().severe("Die Recycler-Rezepte konnten nicht geladen werden. Das Plugin wird deaktiviert.");
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        // The checker, menus and listeners built from here on are created once and are not
        // replaced by a reload.
        this.itemSecurityChecker = new ItemSecurityChecker(this);
        this.recyclerMenu = new RecyclerMenu(this);
        this.recipeListMenu = new RecipeListMenu(this);

        getServer().getPluginManager().registerEvents(new SmithingTableListener(this), this);
        getServer().getPluginManager().registerEvents(new RecyclerMenuListener(this), this);

        // getCommand returns null when the command is not declared in plugin.yml; the plugin is
        // then disabled even though the listeners above are already registered.
        PluginCommand recyclerCommand = getCommand("recycler");
        if (recyclerCommand == null) {
            getLogger().severe("Der Befehl 'recycler' fehlt in der plugin.yml.");
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        recyclerCommand.setExecutor(new RecyclerCommand(this));
        Metrics metrics = new Metrics(this, BSTATS_PLUGIN_ID);
        // The lambda reads the setting each time bStats collects data, so a language changed by a
        // reload is reported; a missing setting counts as "de".
        metrics.addCustomChart(new SimplePie("language", () -> getConfig().getString("settings.language", "de")));

        // Runs last because it dereferences languageManager and recycleManager, which are only
        // both set once every earlier check has passed.
        printStartupMessage();
    }

    @Override
    public void onDisable() {
        closeOpenRecyclerMenus();
        // onDisable also runs after onEnable stopped early, so the manager may be null or unable
        // to resolve the key; any exception falls through to the fixed line below.
        if (languageManager != null) {
            try {
                getLogger().info(languageManager.getRaw("console.plugin-disabled"));
                return;
            } catch (Exception ignored) {
            }
        }
        getLogger().info("Recycler wurde deaktiviert.");
    }

    /**
     * Returns false on any failure and logs a translated message where possible. recycleFile is
     * set before parsing, but recycleConfig changes only on success, so a failed reload keeps the
     * previous configuration.
     */
    public boolean loadRecycleConfig() {
        if (!getDataFolder().exists() && !getDataFolder().mkdirs()) {
            getLogger().severe(getLanguageText(
                    "console.data-folder-error",
                    "Der Plugin-Ordner konnte nicht erstellt werden."
            ));
            return false;
        }

        recycleFile = new File(getDataFolder(), "recycle.yml");
        if (!recycleFile.exists()) {
            try {
                saveResource("recycle.yml", false);
            } catch (IllegalArgumentException exception) {
                getLogger().log(
                        Level.SEVERE,
                        getLanguageText(
                                "console.recycle-resource-missing",
                                "Die recycle.yml fehlt in der Plugin-JAR."
                        ),
                        exception
                );
                return false;
            }
        }

        // Parsing into a fresh object instead of recycleConfig leaves the old contents intact if
        // this load throws.
        YamlConfiguration newlyLoadedConfig = new YamlConfiguration();
        try {
            newlyLoadedConfig.load(recycleFile);
        } catch (IOException exception) {
            getLogger().log(
                    Level.SEVERE,
                    getLanguageText(
                            "console.recycle-read-error",
                            "Die recycle.yml konnte nicht gelesen werden."
                    ),
                    exception
            );
            return false;
        } catch (InvalidConfigurationException exception) {
            getLogger().log(
                    Level.SEVERE,
                    getLanguageText(
                            "console.recycle-yaml-error",
                            "Die recycle.yml enthält einen YAML-Fehler."
                    ),
                    exception
            );
            return false;
        }

        recycleConfig = newlyLoadedConfig;
        return true;
    }

    /**
     * Returns false at the first step that fails, and earlier steps stay applied: for example,
     * reloaded languages remain active when the recipes fail to load. Managers are created only if
     * missing and are otherwise reloaded in place.
     */
    public boolean reloadPluginFiles() {
        // Menus are closed first so no player keeps a recycler menu open while its recipes are
        // replaced, and any input item goes back to its owner.
        closeOpenRecyclerMenus();
        updateDefaultFiles();
        // Runs after the defaults merge so keys just added to config.yml are read.
        reloadConfig();

        if (languageManager == null) {
            languageManager = new LanguageManager(this);
        }
        if (!languageManager.reloadLanguages()) {
            return false;
        }
        if (!loadRecycleConfig()) {
            return false;
        }
        if (recycleManager == null) {
            recycleManager = new RecycleManager(this);
        }
        if (!recycleManager.loadRecipes()) {
            return false;
        }
        if (itemSecurityChecker == null) {
            itemSecurityChecker = new ItemSecurityChecker(this);
        }
        return true;
    }

    /**
     * Passes each of the three known files that exists, together with its jar resource path, to
     * the updater; a missing file is skipped, not created.
     */
    private void updateDefaultFiles() {
        if (defaultsUpdater == null) {
            defaultsUpdater = new YamlDefaultsUpdater(this);
        }

        File configFile = new File(getDataFolder(), "config.yml");
        File germanFile = new File(getDataFolder(), "languages/messages_de.yml");
        File englishFile = new File(getDataFolder(), "languages/messages_en.yml");

        if (configFile.exists()) {
            defaultsUpdater.updateFile("config.yml", configFile);
        }
        if (germanFile.exists()) {
            defaultsUpdater.updateFile("languages/messages_de.yml", germanFile);
        }
        if (englishFile.exists()) {
            defaultsUpdater.updateFile("languages/messages_en.yml", englishFile);
        }
    }

    private void closeOpenRecyclerMenus() {
        for (Player player : getServer().getOnlinePlayers()) {
            Inventory inventory = player.getOpenInventory().getTopInventory();
            if (inventory.getHolder() instanceof RecyclerHolder) {
                // Slot 20 holds the item placed for recycling; give it back before closing
                ItemStack inputItem = inventory.getItem(RecyclerSlots.INPUT);
                // The slot is emptied before the item is handed back, so the menu no longer holds
                // it when it is closed.
                inventory.setItem(RecyclerSlots.INPUT, null);
                if (inputItem != null && !inputItem.getType().isAir()) {
                    // addItem returns the stacks that did not fit; each of them is dropped at the
                    // player's location, so nothing is lost when the inventory is full.
                    Map<Integer, ItemStack> leftovers = player.getInventory().addItem(inputItem.clone());
                    for (ItemStack leftover : leftovers.values()) {
                        player.getWorld().dropItemNaturally(player.getLocation(), leftover);
                    }
                }
                player.closeInventory();
                continue;
            }

            if (inventory.getHolder() instanceof RecipeListHolder) {
                player.closeInventory();
            }
        }
    }

    /**
     * Gives fallback when no language manager exists or the lookup throws.
     */
    private String getLanguageText(String path, String fallback) {
        if (languageManager == null) {
            return fallback;
        }
        try {
            return languageManager.getRaw(path);
        } catch (Exception ignored) {
            return fallback;
        }
    }

    private void printStartupMessage() {
        getLogger().info("--------------------------------");
        getLogger().info(languageManager.getRaw("console.plugin-enabled"));
        getLogger().info(languageManager.getRaw("console.version").replace(
                "%version%",
                getDescription().getVersion()
        ));
        getLogger().info(languageManager.getRaw("console.language").replace(
                "%language%",
                languageManager.getSelectedLanguage()
        ));
        getLogger().info(languageManager.getRaw("console.recipe-count").replace(
                "%amount%",
                String.valueOf(recycleManager.getRecipeCount())
        ));
        getLogger().info("--------------------------------");
    }

    public LanguageManager getLanguageManager() {
        return languageManager;
    }

    public RecycleManager getRecycleManager() {
        return recycleManager;
    }

    public RecyclerMenu getRecyclerMenu() {
        return recyclerMenu;
    }

    public RecipeListMenu getRecipeListMenu() {
        return recipeListMenu;
    }

    public ItemSecurityChecker getItemSecurityChecker() {
        return itemSecurityChecker;
    }

    /**
     * Null until loadRecycleConfig first succeeds; after a failed reload it still holds the last
     * good configuration.
     */
    public YamlConfiguration getRecycleConfig() {
        return recycleConfig;
    }

    public File getRecycleFile() {
        return recycleFile;
    }
}
