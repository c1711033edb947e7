/*
 * Supplies localized text from two YAML message files, German and English, which are copied from
 * the plugin jar into the data folder when missing. loadLanguages parses both into a fresh map and
 * only then swaps it in and picks the configured language, so a failed load keeps the earlier
 * texts. Each lookup reads the selected language, falls back to German key by key, replaces %key%
 * placeholders and turns the result into components through ColorUtil.
 */
package me.garmetix.recycler.language;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;

import me.garmetix.recycler.RecyclerPlugin;
import me.garmetix.recycler.util.ColorUtil;

import net.kyori.adventure.text.Component;

import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Load the messages_XX.yml and ensures full Fallback
 */
public final class LanguageManager {

    /**
     * German is used in two cases: when the configured language is unknown or blank, and as the
     * source for any missing key.
     */
    private static final String DEFAULT_LANGUAGE = "de";

    private final RecyclerPlugin plugin;
    /**
     * Maps a language code to its parsed file. Only a successful loadLanguages fills it, and
     * lookups need it filled, because getSelectedConfig returns null while it is empty.
     */
    private final Map<String, YamlConfiguration> loadedLanguages = new HashMap<>();

    private String selectedLanguage = DEFAULT_LANGUAGE;

    public LanguageManager(RecyclerPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Returns false when either file is missing or cannot be parsed, leaving the map and the
     * selection unchanged. The setting is lower-cased, so EN selects en, while an unknown code
     * such as fr logs a warning and selects de.
     */
    public boolean loadLanguages() {
        createDefaultLanguageFile("de");
        createDefaultLanguageFile("en");
        Map<String, YamlConfiguration> newlyLoadedLanguages = new HashMap<>();
        YamlConfiguration german = loadLanguageFile("de");
        YamlConfiguration english = loadLanguageFile("en");
        if (german == null || english == null) {
            return false;
        }
        newlyLoadedLanguages.put("de", german);
        newlyLoadedLanguages.put("en", english);
        String configuredLanguage = plugin.getConfig().getString("settings.language", DEFAULT_LANGUAGE);
        if (configuredLanguage == null || configuredLanguage.isBlank()) {
            configuredLanguage = DEFAULT_LANGUAGE;
        }
        configuredLanguage = configuredLanguage.toLowerCase(Locale.ROOT);
        if (!newlyLoadedLanguages.containsKey(configuredLanguage)) {
            plugin.getLogger().warning("Die Sprache '" + configuredLanguage + "' existiert nicht. Deutsch wird verwendet.");
            configuredLanguage = DEFAULT_LANGUAGE;
        }
        // The map is swapped only after both files have parsed, so a failed load never leaves one
        // language without the other.
        loadedLanguages.clear();
        loadedLanguages.putAll(newlyLoadedLanguages);
        selectedLanguage = configuredLanguage;
        return true;
    }

    public boolean reloadLanguages() {
        return loadLanguages();
    }

    public Component getMessage(String path) {
        return getMessage(path, Map.of());
    }

    /**
     * Prepends messages.prefix unless the prefix itself is requested. Placeholders are filled
     * after joining, so a %key% inside the prefix is replaced too.
     */
    public Component getMessage(String path, Map<String, String> placeholders) {
        String prefix = getRaw("messages.prefix");
        String message = getRaw(path);
        String completeMessage = path.equals("messages.prefix") ? message : prefix + message;
        completeMessage = replacePlaceholders(completeMessage, placeholders);
        return ColorUtil.colorize(completeMessage);
    }

    public Component getComponent(String path) {
        return getComponent(path, Map.of());
    }

    public Component getComponent(String path, Map<String, String> placeholders) {
        String message = getRaw(path);
        message = replacePlaceholders(message, placeholders);
        return ColorUtil.colorize(message);
    }

    /**
     * Falls back to German when the selected list is missing or empty, but logs no warning as
     * getRaw does. Placeholders are not replaced, and the result is an empty list when neither
     * language has lines.
     */
    public List<Component> getComponentList(String path) {
        YamlConfiguration selectedConfig = getSelectedConfig();
        List<String> lines = selectedConfig.getStringList(path);
        if (lines.isEmpty()) {
            YamlConfiguration fallback = loadedLanguages.get(DEFAULT_LANGUAGE);
            if (fallback != null) {
                lines = fallback.getStringList(path);
            }
        }
        return lines.stream().map(ColorUtil::colorize).toList();
    }

    /**
     * Tries the selected language, then German with a warning naming the file, then returns a
     * visible text containing the path, so a missing key never yields null.
     */
    public String getRaw(String path) {
        YamlConfiguration selectedConfig = getSelectedConfig();
        String value = selectedConfig.getString(path);
        if (value != null) {
            return value;
        }
        YamlConfiguration fallback = loadedLanguages.get(DEFAULT_LANGUAGE);
        if (fallback != null) {
            String fallbackValue = fallback.getString(path);
            if (fallbackValue != null) {
                plugin.getLogger().warning("Fehlender Spracheintrag '" + path
                        + "' in messages_" + selectedLanguage
                        + ".yml. Deutscher Standard wird verwendet.");
                return fallbackValue;
            }
        }
        plugin.getLogger().warning("Fehlender Spracheintrag: " + path);
        return "&cFehlender Spracheintrag: " + path;
    }

    public String getSelectedLanguage() {
        return selectedLanguage;
    }

    private YamlConfiguration getSelectedConfig() {
        YamlConfiguration selected = loadedLanguages.get(selectedLanguage);
        if (selected != null) {
            return selected;
        }
        return loadedLanguages.get(DEFAULT_LANGUAGE);
    }

    /**
     * saveResource with replace set to false is only reached for an absent file, so existing edits
     * are kept. A resource missing from the jar is only logged, and loadLanguageFile then reports
     * the file as missing.
     */
    private void createDefaultLanguageFile(String language) {
        String resourcePath = "languages/messages_" + language + ".yml";
        File targetFile = new File(plugin.getDataFolder(), resourcePath);
        if (!targetFile.exists()) {
            try {
                plugin.saveResource(resourcePath, false);
            } catch (IllegalArgumentException exception) {
                plugin.getLogger().log(Level.SEVERE, "Die Standard-Sprachdatei '" + resourcePath + "' wurde nicht in der Plugin-JAR gefunden.", exception);
            }
        }
    }

    /**
     * Returns null after logging at SEVERE when the file is missing or cannot be parsed.
     */
    private YamlConfiguration loadLanguageFile(String language) {
        File languageFile = new File(plugin.getDataFolder(), "languages/messages_" + language + ".yml");
        if (!languageFile.exists()) {
            plugin.getLogger().severe("Die Sprachdatei fehlt: " + languageFile.getName());
            return null;
        }
        try {
            YamlConfiguration languageConfig = new YamlConfiguration();
            languageConfig.load(languageFile);
            return languageConfig;
        } catch (Exception exception) {
            plugin.getLogger().log(Level.SEVERE, "Die Sprachdatei '" + languageFile.getName() + "' konnte nicht geladen werden.", exception);
            return null;
        }
    }

    /**
     * Wraps each key in percent signs and replaces every occurrence, so min=2 and max=7 turn
     * "%min%-%max%" into "2-7". A null value is replaced with empty text.
     */
    private String replacePlaceholders(String text, Map<String, String> placeholders) {
        String result = text;
        for (Map.Entry<String, String> entry : placeholders.entrySet()) {
            String placeholder = "%" + entry.getKey() + "%";
            String replacement = entry.getValue() == null ? "" : entry.getValue();
            result = result.replace(placeholder, replacement);
        }
        return result;
    }
}
