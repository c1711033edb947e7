// Stand-in for the Paper API: the sounds that the plug-in and its config.yml name, each with its key in the game.
package org.bukkit;

public enum Sound {
    BLOCK_ANVIL_USE("block.anvil.use"),
    BLOCK_SMITHING_TABLE_USE("block.smithing_table.use"),
    ENTITY_VILLAGER_NO("entity.villager.no");

    private final NamespacedKey key;

    Sound(String key) {
        this.key = new NamespacedKey("minecraft", key);
    }

    public NamespacedKey getKey() {
        return key;
    }
}
