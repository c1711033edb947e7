// Stand-in for the Paper API: custom data that plug-ins store on an item.
package org.bukkit.persistence;

import java.util.Set;

import org.bukkit.NamespacedKey;

public interface PersistentDataContainer {

    <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value);

    Set<NamespacedKey> getKeys();
}
