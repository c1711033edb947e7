package me.garmetix.recycler.config;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;

import me.garmetix.recycler.RecyclerPlugin;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Adds keys that newer versions bundle to the files already on disk, so that an old config or
 * language file never lacks an entry. Values already in a file are never changed.
 */
public final class YamlDefaultsUpdater {

    private final RecyclerPlugin plugin;

    public YamlDefaultsUpdater(RecyclerPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Sets every key of the bundled resource that the file lacks to its bundled value and saves
     * only when it added something. A file that does not parse is logged and left as it is, so a
     * typo never costs the owner the rest of the file.
     */
    public void updateFile(String resourcePath, File file) {
        YamlConfiguration bundled;
        // getResource gives null when the path is not in the plugin jar. That case only warns and
        // leaves the file on disk untouched.
        try (InputStream resource = plugin.getResource(resourcePath)) {
            if (resource == null) {
                plugin.getLogger().warning("Die Datei '" + resourcePath + "' fehlt in der Plugin-JAR.");
                return;
            }
            try (Reader reader = new InputStreamReader(resource, StandardCharsets.UTF_8)) {
                // loadConfiguration does not throw on bad YAML. It logs and returns an empty
                // configuration, so a broken bundled file adds no keys.
                bundled = YamlConfiguration.loadConfiguration(reader);
            }
        } catch (IOException exception) {
            plugin.getLogger().log(Level.SEVERE, "Die Datei '" + resourcePath + "' konnte nicht aus der Plugin-JAR gelesen werden.", exception);
            return;
        }

        // load() throws on a parse error. loadConfiguration would instead yield an empty
        // configuration, and save would then overwrite the owner's file with bundled values only.
        YamlConfiguration current = new YamlConfiguration();
        try {
            current.load(file);
        } catch (IOException | InvalidConfigurationException exception) {
            plugin.getLogger().log(Level.SEVERE, "Die Datei '" + file.getName() + "' konnte nicht gelesen werden und wird nicht ergänzt.", exception);
            return;
        }

        int addedKeys = 0;
        // Deep keys include the sections themselves, e.g. "settings" as well as
        // "settings.language".
        for (String key : bundled.getKeys(true)) {
            // Sections come into being with the first key set below them.
            if (bundled.isConfigurationSection(key) || current.isSet(key)) {
                continue;
            }
            current.set(key, bundled.get(key));
            addedKeys++;
        }
        // An up-to-date file is never rewritten.
        if (addedKeys == 0) {
            return;
        }

        try {
            // Save writes the whole file from current, the kept values and the added keys
            // together.
            current.save(file);
            plugin.getLogger().info("Fehlende Einträge in " + file.getName() + " ergänzt: " + addedKeys);
        } catch (IOException exception) {
            plugin.getLogger().log(Level.SEVERE, "Die Datei '" + file.getName() + "' konnte nicht gespeichert werden.", exception);
        }
    }
}
