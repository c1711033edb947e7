// Stand-in for the Paper server: loads one plug-in from its jar or class folder and keeps what the server knows of it.
package me.garmetix.recycler.standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

public final class PluginLoader extends URLClassLoader {

    private final StandInServer server;
    private final PluginDescriptionFile description;
    private final File dataFolder;
    private final Logger logger;
    private final List<PluginCommand> commands = new ArrayList<>();
    private final JavaPlugin plugin;
    private boolean enabled;

    PluginLoader(StandInServer server, File source, File pluginsFolder) throws IOException, ReflectiveOperationException {
        super(new URL[] {source.toURI().toURL()}, PluginLoader.class.getClassLoader());
        this.server = server;
        URL pluginYml = findResource("plugin.yml");
        if (pluginYml == null) {
            throw new IOException(source + " holds no plugin.yml");
        }
        YamlConfiguration yml;
        try (Reader reader = new InputStreamReader(pluginYml.openStream(), StandardCharsets.UTF_8)) {
            yml = YamlConfiguration.loadConfiguration(reader);
        }
        // Only name, version and main are read, and none of them is checked, whereas Bukkit
        // rejects a plugin.yml that lacks any of them.
        this.description = new PluginDescriptionFile(yml.getString("name"), yml.getString("version"), yml.getString("main"));
        this.dataFolder = new File(pluginsFolder, description.getName());
        this.logger = server.createLogger(description.getName());
        // JavaPlugin's constructor reads all of the above through its class loader, this one.
        this.plugin = (JavaPlugin) loadClass(description.getMain()).getDeclaredConstructor().newInstance();
        ConfigurationSection declared = yml.getConfigurationSection("commands");
        if (declared != null) {
            for (String name : declared.getKeys(false)) {
                // Each command keeps only its name, so the aliases, usage and permission in
                // plugin.yml are dropped; Bukkit reads them all.
                commands.add(new PluginCommand(name, plugin));
            }
        }
    }

    /**
     * Child first, so that the plug-in's classes come from its own source even when the class path
     * holds them too, as it does for tests that load target/classes.
     */
    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> loaded = findLoadedClass(name);
            if (loaded != null) {
                return loaded;
            }
            try {
                return findClass(name);
            } catch (ClassNotFoundException exception) {
                return super.loadClass(name, resolve);
            }
        }
    }

    public Server getServer() {
        return server;
    }

    public PluginDescriptionFile getDescription() {
        return description;
    }

    public File getDataFolder() {
        return dataFolder;
    }

    public Logger getLogger() {
        return logger;
    }

    public PluginCommand getCommand(String name) {
        return commands.stream().filter(command -> command.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    public boolean isEnabled() {
        return enabled;
    }

    void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    JavaPlugin getPlugin() {
        return plugin;
    }
}
