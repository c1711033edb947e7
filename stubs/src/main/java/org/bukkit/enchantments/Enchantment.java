// Stand-in for the Paper API: an enchantment, with a few of the game's as constants.
package org.bukkit.enchantments;

public abstract class Enchantment {

    public static final Enchantment SHARPNESS = new Enchantment("sharpness") { };
    public static final Enchantment EFFICIENCY = new Enchantment("efficiency") { };
    public static final Enchantment PROTECTION = new Enchantment("protection") { };
    public static final Enchantment UNBREAKING = new Enchantment("unbreaking") { };
    public static final Enchantment MENDING = new Enchantment("mending") { };

    private final String name;

    private Enchantment(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "minecraft:" + name;
    }
}
