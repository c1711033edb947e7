/*
 * Decides whether an item stack is refused, reading the plugin configuration fresh on every call.
 * isBlocked runs a fixed sequence of tests and returns true at the first match, using private
 * helpers for the material list and persistent data keys. Null or air stacks count as blocked,
 * while an item without meta passes once its material is allowed.
 */
package me.garmetix.recycler.security;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import me.garmetix.recycler.RecyclerPlugin;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;

public final class ItemSecurityChecker {

    private final RecyclerPlugin plugin;

    public ItemSecurityChecker(RecyclerPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * A true result means reject. The material test runs before meta is fetched, so a listed
     * material is refused without reading any meta.
     */
    public boolean isBlocked(ItemStack item) {
        if (item == null || item.getType().isAir()) {
            return true;
        }

        FileConfiguration config = plugin.getConfig();

        if (isBlockedMaterial(item.getType())) {
            return true;
        }

        ItemMeta meta = item.getItemMeta();

        // Without meta, every later rule is skipped, STRICT mode included, so only the material
        // list can block such an item.
        if (meta == null) {
            return false;
        }

        PersistentDataContainer pdc = meta.getPersistentDataContainer();

        // With this toggle on, any persistent data key at all rejects the item, whatever the
        // namespace and key lists hold.
        if (config.getBoolean("security.block-all-pdc-items", false) && !pdc.getKeys().isEmpty()) {
            return true;
        }

        if (hasBlockedPersistentData(pdc)) {
            return true;
        }

        // Unlike the other toggles, which default to false, this one blocks custom model data
        // unless it is switched off.
        if (config.getBoolean("security.block-custom-model-data", true) && meta.hasCustomModelData()) {
            return true;
        }

        if (config.getBoolean("security.block-enchanted-items", false) && !item.getEnchantments().isEmpty()) {
            return true;
        }

        if (config.getBoolean("security.block-renamed-items", false) && meta.hasDisplayName()) {
            return true;
        }

        if (config.getBoolean("security.block-items-with-lore", false) && meta.hasLore()) {
            return true;
        }

        if (config.getBoolean("security.block-damaged-items", false)
                && meta instanceof Damageable damageable
                && damageable.getDamage() > 0) {
            return true;
        }

        // STRICT in any letter case applies every meta test regardless of the toggles; NORMAL or
        // any other value adds nothing.
        String mode = config.getString("security.mode", "NORMAL");

        if (mode != null && mode.equalsIgnoreCase("STRICT")) {
            if (!pdc.getKeys().isEmpty()) {
                return true;
            }

            if (meta.hasDisplayName() || meta.hasLore() || meta.hasCustomModelData() || !item.getEnchantments().isEmpty()) {
                return true;
            }

            if (meta instanceof Damageable damageable && damageable.getDamage() > 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * Namespace and key are matched separately: for minecraft:foo, a listed namespace minecraft or
     * a listed key foo blocks the item.
     */
    private boolean hasBlockedPersistentData(PersistentDataContainer pdc) {
        FileConfiguration config = plugin.getConfig();

        Set<String> blockedNamespaces = normalizeList(config.getStringList("security.blocked-pdc-namespaces"));
        Set<String> blockedKeys = normalizeList(config.getStringList("security.blocked-pdc-keys"));

        for (NamespacedKey key : pdc.getKeys()) {
            String namespace = key.getNamespace().toLowerCase(Locale.ROOT);
            String keyName = key.getKey().toLowerCase(Locale.ROOT);

            if (blockedNamespaces.contains(namespace)) {
                return true;
            }

            if (blockedKeys.contains(keyName)) {
                return true;
            }
        }

        return false;
    }

    private boolean isBlockedMaterial(Material material) {
        List<String> configuredMaterials = plugin.getConfig().getStringList("security.blocked-materials");

        for (String configuredMaterial : configuredMaterials) {
            // Unrecognised names give null, which never equals the item's type, so they block
            // nothing.
            Material blockedMaterial = Material.matchMaterial(configuredMaterial);

            if (blockedMaterial == material) {
                return true;
            }
        }

        return false;
    }

    /**
     * Null and blank entries are dropped, and entries are trimmed and lowercased, so " Foo" and
     * "foo" collapse into one.
     */
    private Set<String> normalizeList(List<String> values) {
        Set<String> normalized = new HashSet<>();

        for (String value : values) {
            if (value == null || value.isBlank()) {
                continue;
            }

            normalized.add(value.trim().toLowerCase(Locale.ROOT));
        }

        return normalized;
    }
}
