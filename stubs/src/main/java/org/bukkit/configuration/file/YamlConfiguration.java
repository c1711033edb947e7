// Stand-in for the Paper API: a configuration read from and written to YAML through snakeyaml.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

/**
 * Sections are nested maps that keep their key order; a section returned by a getter is a view on
 * the same map, so changes through it reach the whole configuration.
 */
public class YamlConfiguration extends FileConfiguration {

    private final Map<String, Object> values;
    private final Map<String, Object> defaults = new LinkedHashMap<>();
    private final YamlConfigurationOptions options = new YamlConfigurationOptions();

    public YamlConfiguration() {
        this(new LinkedHashMap<>());
    }

    private YamlConfiguration(Map<String, Object> values) {
        this.values = values;
    }

    /**
     * A missing file gives an empty configuration; one that cannot be read is logged and gives one
     * too.
     */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        if (file.exists()) {
            try {
                config.load(file);
            } catch (IOException | InvalidConfigurationException exception) {
                Bukkit.getLogger().log(Level.SEVERE, "Cannot load " + file, exception);
            }
        }
        return config;
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(reader);
        } catch (IOException | InvalidConfigurationException exception) {
            Bukkit.getLogger().log(Level.SEVERE, "Cannot load configuration from stream", exception);
        }
        return config;
    }

    public void load(File file) throws IOException, InvalidConfigurationException {
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            load(reader);
        }
    }

    public void load(Reader reader) throws IOException, InvalidConfigurationException {
        Object loaded;
        try {
            loaded = new Yaml().load(reader);
        } catch (YAMLException exception) {
            throw new InvalidConfigurationException(exception);
        }
        if (loaded != null && !(loaded instanceof Map)) {
            throw new InvalidConfigurationException("Top level is not a Map.");
        }
        values.clear();
        if (loaded != null) {
            values.putAll(withStringKeys((Map<?, ?>) loaded));
        }
    }

    public void save(File file) throws IOException {
        if (options.copyDefaults) {
            // Bukkit applies copyDefaults while reading, so getKeys and the saved text include
            // defaults without changing the stored values; this stub instead writes missing
            // defaults into the values on save, so they stay set afterwards.
            defaults.forEach((path, value) -> {
                if (!isSet(path)) {
                    set(path, value);
                }
            });
        }
        StringBuilder text = new StringBuilder();
        if (options.header != null) {
            options.header.lines().forEach(line -> text.append("# ").append(line).append('\n'));
        }
        DumperOptions dumperOptions = new DumperOptions();
        dumperOptions.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        text.append(new Yaml(dumperOptions).dump(values));
        Files.createDirectories(file.getAbsoluteFile().getParentFile().toPath());
        Files.writeString(file.toPath(), text, StandardCharsets.UTF_8);
    }

    public YamlConfigurationOptions options() {
        return options;
    }

    @Override
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        collectKeys(values, "", deep, keys);
        return keys;
    }

    @Override
    public Object get(String path) {
        Object value = find(path);
        if (value == null) {
            value = defaults.get(path);
        }
        return value instanceof Map<?, ?> ? getConfigurationSection(path) : value;
    }

    @Override
    public boolean isSet(String path) {
        return find(path) != null;
    }

    @Override
    public boolean isConfigurationSection(String path) {
        return find(path) instanceof Map;
    }

    @Override
    @SuppressWarnings("unchecked")
    public ConfigurationSection getConfigurationSection(String path) {
        // The returned section has its own empty defaults and options, so its getters ignore
        // addDefault values of the whole configuration, unlike a Bukkit section, which reads the
        // root's defaults under its path.
        return find(path) instanceof Map<?, ?> section ? new YamlConfiguration((Map<String, Object>) section) : null;
    }

    @Override
    public String getString(String path) {
        Object value = get(path);
        return value == null || value instanceof ConfigurationSection ? null : value.toString();
    }

    @Override
    public String getString(String path, String def) {
        Object value = find(path);
        return value == null || value instanceof Map ? def : value.toString();
    }

    @Override
    public boolean getBoolean(String path, boolean def) {
        return find(path) instanceof Boolean value ? value : def;
    }

    @Override
    public int getInt(String path, int def) {
        return find(path) instanceof Number value ? value.intValue() : def;
    }

    @Override
    public double getDouble(String path, double def) {
        return find(path) instanceof Number value ? value.doubleValue() : def;
    }

    @Override
    public List<String> getStringList(String path) {
        List<String> result = new ArrayList<>();
        if (find(path) instanceof List<?> list) {
            for (Object element : list) {
                if (element != null && !(element instanceof Map) && !(element instanceof List)) {
                    result.add(element.toString());
                }
            }
        }
        return result;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        String[] parts = path.split("\\.");
        Map<String, Object> section = values;
        for (int index = 0; index < parts.length - 1; index++) {
            if (!(section.get(parts[index]) instanceof Map)) {
                // Bukkit's set returns without creating missing sections when the value is null,
                // but here set("a.b", null) on an empty configuration still leaves an empty
                // section "a".
                section.put(parts[index], new LinkedHashMap<String, Object>());
            }
            section = (Map<String, Object>) section.get(parts[index]);
        }
        String key = parts[parts.length - 1];
        if (value == null) {
            section.remove(key);
        } else {
            section.put(key, value instanceof YamlConfiguration config ? config.values : value);
        }
    }

    @Override
    public void addDefault(String path, Object value) {
        defaults.put(path, value);
    }

    private Object find(String path) {
        Object current = values;
        for (String part : path.split("\\.")) {
            if (!(current instanceof Map<?, ?> section)) {
                return null;
            }
            current = section.get(part);
        }
        return current;
    }

    private static Map<String, Object> withStringKeys(Map<?, ?> source) {
        Map<String, Object> result = new LinkedHashMap<>();
        source.forEach((key, value) -> result.put(
                String.valueOf(key),
                value instanceof Map<?, ?> nested ? withStringKeys(nested) : value
        ));
        return result;
    }

    @SuppressWarnings("unchecked")
    private static void collectKeys(Map<String, Object> section, String prefix, boolean deep, Set<String> keys) {
        section.forEach((key, value) -> {
            keys.add(prefix + key);
            if (deep && value instanceof Map<?, ?>) {
                collectKeys((Map<String, Object>) value, prefix + key + ".", true, keys);
            }
        });
    }
}
