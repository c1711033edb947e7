// Stand-in for the Paper API: the materials that the plug-in, its files, the stand-in's recipes and the tests name.
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR,
    STONE, STONE_BRICKS, OAK_PLANKS, SPRUCE_PLANKS, BIRCH_PLANKS, OAK_STAIRS, SPRUCE_STAIRS, CHEST, SMITHING_TABLE,
    STICK, FLINT, RAW_IRON, IRON_INGOT, GOLD_INGOT, DIAMOND, NETHERITE_INGOT, LEATHER, BOOK, ARROW, BARRIER,
    LIME_DYE, GRAY_DYE, BLACK_STAINED_GLASS_PANE, NETHERITE_UPGRADE_SMITHING_TEMPLATE, ENDER_PEARL(16),
    FLINT_AND_STEEL(1),
    WOODEN_SWORD(1), WOODEN_PICKAXE(1), WOODEN_AXE(1), WOODEN_SHOVEL(1), WOODEN_HOE(1),
    STONE_SWORD(1), STONE_PICKAXE(1), STONE_AXE(1), STONE_SHOVEL(1), STONE_HOE(1),
    IRON_SWORD(1), IRON_PICKAXE(1), IRON_AXE(1), IRON_SHOVEL(1), IRON_HOE(1),
    GOLDEN_SWORD(1), GOLDEN_PICKAXE(1), GOLDEN_AXE(1), GOLDEN_SHOVEL(1), GOLDEN_HOE(1),
    DIAMOND_SWORD(1), DIAMOND_PICKAXE(1), DIAMOND_AXE(1), DIAMOND_SHOVEL(1), DIAMOND_HOE(1),
    NETHERITE_SWORD(1), NETHERITE_PICKAXE(1), NETHERITE_AXE(1), NETHERITE_SHOVEL(1), NETHERITE_HOE(1),
    LEATHER_HELMET(1), LEATHER_CHESTPLATE(1), LEATHER_LEGGINGS(1), LEATHER_BOOTS(1),
    CHAINMAIL_HELMET(1), CHAINMAIL_CHESTPLATE(1), CHAINMAIL_LEGGINGS(1), CHAINMAIL_BOOTS(1),
    IRON_HELMET(1), IRON_CHESTPLATE(1), IRON_LEGGINGS(1), IRON_BOOTS(1),
    GOLDEN_HELMET(1), GOLDEN_CHESTPLATE(1), GOLDEN_LEGGINGS(1), GOLDEN_BOOTS(1),
    DIAMOND_HELMET(1), DIAMOND_CHESTPLATE(1), DIAMOND_LEGGINGS(1), DIAMOND_BOOTS(1),
    NETHERITE_HELMET(1), NETHERITE_CHESTPLATE(1), NETHERITE_LEGGINGS(1), NETHERITE_BOOTS(1);

    private final int maxStackSize;

    Material() {
        this(64);
    }

    Material(int maxStackSize) {
        this.maxStackSize = maxStackSize;
    }

    public boolean isAir() {
        return this == AIR;
    }

    public int getMaxStackSize() {
        return maxStackSize;
    }

    /**
     * Upper-cases the name and drops a "minecraft:" prefix; returns null for an unknown name.
     */
    public static Material matchMaterial(String name) {
        // Bukkit's matchMaterial also turns runs of whitespace into underscores and drops other
        // non-word characters, but this stub only trims, so "iron ingot" gives null here.
        String normalized = name.trim().toUpperCase(Locale.ROOT);
        if (normalized.startsWith("MINECRAFT:")) {
            normalized = normalized.substring("MINECRAFT:".length());
        }
        try {
            return valueOf(normalized);
        } catch (IllegalArgumentException exception) {
            return null;
        }
    }
}
