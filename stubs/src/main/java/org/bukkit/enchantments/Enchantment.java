// Stand-in for the Paper API: an enchantment, with a few of the game's as constants.
package org.bukkit.enchantments;

public abstract class Enchantment {

    public static final Enchantment SHARPNESS = new Enchantment("sharpness") { };
    public static final Enchantment UNBREAKING = new Enchantment("unbreaking") { };

    private final String name;

    private Enchantment(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "minecraft:" + name;
    }
}
