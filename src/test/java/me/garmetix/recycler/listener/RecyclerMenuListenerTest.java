package me.garmetix.recycler.listener;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import me.garmetix.recycler.PluginTestServer;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;

/**
 * How items may move into the recycler's input slot, and which clicks and drags are refused.
 */
class RecyclerMenuListenerTest extends PluginTestServer {

    @Test
    void itemsReachTheInputOnlyAsTheRulesAllow() throws Exception {
        start();
        run("give ENDER_PEARL 16", "give ENDER_PEARL 12", "give STONE", "use SMITHING_TABLE sneak");

        run("click 55 RIGHT");
        assertEquals(1, top().getItem(20).getAmount());
        assertEquals(11, pockets().getItem(1).getAmount());
        run("click 55", "click 54 SHIFT_LEFT");
        assertEquals(16, top().getItem(20).getAmount());
        assertEquals(12, pockets().getItem(0).getAmount());

        run("click 56");
        assertEquals(Material.ENDER_PEARL, top().getItem(20).getType());
        assertEquals(Material.STONE, pockets().getItem(2).getType());
    }

    @Test
    void clicksAndDragsOutsideTheInputAreCancelled() throws Exception {
        start();
        run("give STONE 10", "use SMITHING_TABLE sneak", "click 54", "click 20");

        for (String line : List.of("click 24", "click 0 RIGHT", "click 54 DOUBLE_CLICK", "click 55 NUMBER_KEY", "drag 20 21")) {
            assertEquals(List.of("[cancelled]"), server.execute(line), line);
        }
        assertEquals(List.of(), server.execute("drag 20 55"));
        assertEquals(5, top().getItem(20).getAmount());
        assertEquals(5, pockets().getItem(1).getAmount());
    }
}
