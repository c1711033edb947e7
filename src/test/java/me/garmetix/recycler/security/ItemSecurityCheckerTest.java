/*
 * Writes security options to config.yml, reloads, and lays a diamond sword with one marked
 * property into the recycler. A grey confirm button counts as refused. The toggle test enables one
 * toggle at a time and expects only the matching item to be refused. The second test checks strict
 * mode and the PDC namespace and key lists.
 */
package me.garmetix.recycler.security;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import me.garmetix.recycler.PluginTestServer;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;

/**
 * Which items the recycler accepts under the security settings; the confirm button tells.
 */
class ItemSecurityCheckerTest extends PluginTestServer {

    /**
     * TOGGLES and ITEMS line up by index: each item carries exactly the property that its toggle
     * blocks, so reordering one list breaks the test.
     */
    private static final List<String> TOGGLES = List.of("block-all-pdc-items", "block-custom-model-data",
            "block-enchanted-items", "block-renamed-items", "block-items-with-lore", "block-damaged-items");
    private static final List<String> ITEMS = List.of("pdc=other:data", "model=3", "enchant=sharpness:1", "name=Blade",
            "lore=Old", "damage=5");

    @Test
    void eachToggleBlocksOnlyItsOwnKindOfItemAndOnlyWhenOn() throws Exception {
        start();
        for (String toggle : TOGGLES) {
            StringBuilder config = new StringBuilder("security:\n");
            // Every toggle is written, and only the current one is true.
            TOGGLES.forEach(each -> config.append("  ").append(each).append(": ").append(each.equals(toggle)).append('\n'));
            write("config.yml", config.toString());
            run("recycler reload", "use SMITHING_TABLE sneak");
            for (int index = 0; index < ITEMS.size(); index++) {
                assertEquals(index == TOGGLES.indexOf(toggle), blocked("DIAMOND_SWORD " + ITEMS.get(index)), toggle + " " + ITEMS.get(index));
            }
        }
    }

    @Test
    void strictModeAndPdcListsRefuseItemsWhateverTheToggles() throws Exception {
        String lists = "  block-custom-model-data: false\n  blocked-pdc-namespaces: [' MyPlugin']\n"
                + "  blocked-pdc-keys: [SoulBound]\n";
        write("config.yml", "security:\n  mode: strict\n" + lists);
        start();
        run("use SMITHING_TABLE sneak");

        assertEquals(false, blocked("DIAMOND_SWORD"));
        // Strict mode refuses PDC, model data and damage, even with block-custom-model-data set to
        // false.
        List.of("pdc=other:data", "model=3", "damage=5").forEach(item -> assertEquals(true, blocked("DIAMOND_SWORD " + item), item));

        write("config.yml", "security:\n  mode: NORMAL\n" + lists);
        run("recycler reload", "use SMITHING_TABLE sneak");
        // In normal mode, written here in upper case, the lists decide. ' MyPlugin' matches the
        // namespace myplugin despite its space and capitals, and SoulBound matches the key
        // soulbound.
        assertEquals(true, blocked("DIAMOND_SWORD pdc=myplugin:x"));
        assertEquals(true, blocked("DIAMOND_SWORD pdc=other:soulbound"));
        assertEquals(false, blocked("DIAMOND_SWORD pdc=other:x"));
    }

    /**
     * Puts the item in from Steve's first slot and takes it out again.
     */
    private boolean blocked(String item) {
        // The item lands in slot 0, and raw 54 moves it into the input.
        run("give " + item, "click 54");
        boolean blocked = top().getItem(31).getType() == Material.GRAY_DYE;
        // Clearing the input deletes the item, which leaves slot 0 free for the next one.
        top().setItem(20, null);
        return blocked;
    }
}
