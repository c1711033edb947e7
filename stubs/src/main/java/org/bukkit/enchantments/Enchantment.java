// Stand-in for the Paper API: an enchantment, with one of the game's as a constant.
package org.bukkit.enchantments;

public abstract class Enchantment {

    public static final Enchantment SHARPNESS = new Enchantment("sharpness") { };

    private final String name;

    private Enchantment(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "minecraft:" + name;
    }
}
