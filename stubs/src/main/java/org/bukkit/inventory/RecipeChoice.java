// Stand-in for the Paper API: what a recipe slot accepts.
package org.bukkit.inventory;

import java.util.List;

import org.bukkit.Material;

public interface RecipeChoice {

    /**
     * Any of the given materials.
     */
    class MaterialChoice implements RecipeChoice {

        private final List<Material> choices;

        public MaterialChoice(Material... choices) {
            this.choices = List.of(choices);
        }

        public List<Material> getChoices() {
            return choices;
        }
    }

    /**
     * Any of the given items exactly.
     */
    class ExactChoice implements RecipeChoice {

        private final List<ItemStack> choices;

        public ExactChoice(ItemStack... stacks) {
            this.choices = List.of(stacks);
        }

        public List<ItemStack> getChoices() {
            return choices;
        }
    }
}
