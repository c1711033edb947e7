// Stand-in for the Paper API: the equipment slots, of which the hands start interactions.
package org.bukkit.inventory;

public enum EquipmentSlot {
    HAND
}
