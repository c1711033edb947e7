/*
 * Each case writes one invalid recycle.yml under a running plug-in and expects the reload to fail.
 * The log must show the case's own SEVERE line next to the general failure reply. Errors inside a
 * reward name both the recipe and the reward. The error for a material that two recipes claim has
 * no prefix.
 */
package me.garmetix.recycler.manager;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import me.garmetix.recycler.PluginTestServer;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * Every validation error of recycle.yml fails the reload with its own message.
 */
class RecycleManagerTest extends PluginTestServer {

    /**
     * '#' splits the columns because the YAML itself contains commas. '"' is the quote character,
     * so the single quotes around patterns stay part of the YAML. In the last case, 'ST?NE'
     * matches STONE, which recipe a already owns.
     */
    @ParameterizedTest
    @CsvSource(delimiter = '#', quoteCharacter = '"', value = {
        "a: {input: {material: NOPE}, rewards: {r: {material: STONE}}}"
                + "# [Rezept: a] Ungültiges Eingabe-Material: NOPE",
        "a: {input: {material: 'ZZZ*'}, rewards: {r: {material: STONE}}}"
                + "# [Rezept: a] Das Muster 'ZZZ*' passt auf kein Material.",
        "a: {input: {material: STONE}, auto-recipe: {return-percent: {min: 60, max: 50}}, rewards: {r: {material: STONE}}}"
                + "# [Rezept: a] Ungültige Rückgabe-Prozente: min 60, max 50 (erlaubt 0-100, min höchstens max).",
        "a: {input: {material: STONE}, rewards: {r: {material: NOPE}}}"
                + "# [Rezept: a | Reward: r] Ungültiges Belohnungs-Material: NOPE",
        "a: {input: {material: STONE}, rewards: {r: {material: STICK, min: -1}}}"
                + "# [Rezept: a | Reward: r] Ungültige Mindestmenge: -1",
        "a: {input: {material: STONE}, rewards: {r: {material: STICK, min: 2, max: 1}}}"
                + "# [Rezept: a | Reward: r] Die Höchstmenge 1 ist kleiner als die Mindestmenge 2.",
        "a: {input: {material: STONE}, rewards: {r: {material: STICK, min: 0, max: 0}}}"
                + "# [Rezept: a | Reward: r] Mindest- und Höchstmenge sind beide 0.",
        "a: {input: {material: STONE}, rewards: {r: {material: STICK, chance: 100.5}}}"
                + "# [Rezept: a | Reward: r] Ungültige Chance: 100.5 (erlaubt 0-100).",
        "a: {input: {material: STONE}}"
                + "# [Rezept: a] Es sind keine Belohnungen angegeben.",
        "a: {input: {material: CHAINMAIL_CHESTPLATE}, auto-recipe: {enabled: true}}"
                + "# [Rezept: a] Für keines der Materialien wurde ein Crafting-Rezept gefunden.",
        "a: {input: {material: STONE}, rewards: {r: {material: STICK}}}, b: {input: {material: 'ST?NE'}, rewards: {r: {material: STICK}}}"
                + "# Das Material STONE aus Rezept 'b' gehört schon zu Rezept 'a'."
    })
    void anInvalidRecipeFailsTheReload(String recipe, String error) throws Exception {
        // The plug-in starts with the bundled files, so only the reload meets the invalid file.
        start();

        write("recycle.yml", "recipes: {" + recipe + "}");
        List<String> printed = server.execute("recycler reload");

        // On failure the supplier prints every line.
        assertTrue(printed.contains("[SEVERE] [Recycler] " + error), printed::toString);
        assertTrue(printed.contains("[Recycler] Das Neuladen ist fehlgeschlagen. Details stehen in der Konsole."));
    }
}
