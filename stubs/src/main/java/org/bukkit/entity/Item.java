// Stand-in for the Paper API: an item lying in the world.
package org.bukkit.entity;

public interface Item {
}
