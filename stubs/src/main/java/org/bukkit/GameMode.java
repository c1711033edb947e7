// Stand-in for the Paper API: the game modes of a player.
package org.bukkit;

public enum GameMode {
    /**
     * Paper also has ADVENTURE.
     */
    SURVIVAL, CREATIVE, SPECTATOR
}
