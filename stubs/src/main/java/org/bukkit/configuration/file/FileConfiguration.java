// Stand-in for the Paper API: a configuration kept in a file; YamlConfiguration does the work.
package org.bukkit.configuration.file;

import org.bukkit.configuration.ConfigurationSection;

public abstract class FileConfiguration implements ConfigurationSection {
}
