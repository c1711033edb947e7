package me.garmetix.recycler;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import me.garmetix.recycler.standin.StandInServer;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Base of the tests: the stand-in server in a temporary folder with the plug-in loaded from
 * target/classes, driven with console lines as a server owner and Steve would.
 */
public abstract class PluginTestServer {

    /**
     * JUnit gives each test a new folder, so no test sees another's files.
     */
    @TempDir
    protected File folder;
    protected StandInServer server;

    /**
     * Starts the server; files written before are what the owner left in plugins/Recycler.
     */
    protected List<String> start() throws IOException {
        server = new StandInServer(folder);
        // Returns the console lines printed while loading, so tests can check the start log.
        return server.load(new File("target/classes"));
    }

    @AfterEach
    void stopServer() {
        // server is null when a test failed before start(). Stopping disables the plug-in, which
        // gives the input back.
        if (server != null) {
            server.execute("stop");
        }
    }

    protected File dataFile(String name) {
        return new File(folder, "plugins/Recycler/" + name);
    }

    protected void write(String name, String text) throws IOException {
        // Parent folders are created so that files such as languages/messages_en.yml can be
        // written before the first start.
        Files.createDirectories(dataFile(name).getParentFile().toPath());
        Files.writeString(dataFile(name).toPath(), text);
    }

    /**
     * Writes recycle.yml with the given recipes below "recipes:" and reloads.
     */
    protected List<String> reloadRecipes(String... recipes) throws IOException {
        // Each recipe must fit on one line, since only the first line is indented. e.g. "a: {…}",
        // "b: {…}" gives "recipes:\n  a: {…}\n  b: {…}\n".
        write("recycle.yml", "recipes:\n  " + String.join("\n  ", recipes) + "\n");
        return server.execute("recycler reload");
    }

    protected List<String> run(String... lines) {
        List<String> printed = new ArrayList<>();
        for (String line : lines) {
            printed.addAll(server.execute(line));
        }
        return printed;
    }

    protected Inventory top() {
        return server.getSteve().getOpenInventory().getTopInventory();
    }

    protected Inventory pockets() {
        return server.getSteve().getInventory();
    }

    /**
     * Empties Steve's inventory and counts what was in it.
     */
    protected Map<Material, Integer> takeAll() {
        Map<Material, Integer> counts = new EnumMap<>(Material.class);
        // Empty slots are null. Stacks of one material are summed, e.g. 64 + 16 stone counts as
        // 80.
        for (int slot = 0; slot < pockets().getSize(); slot++) {
            ItemStack item = pockets().getItem(slot);
            if (item != null) {
                counts.merge(item.getType(), item.getAmount(), Integer::sum);
                pockets().setItem(slot, null);
            }
        }
        return counts;
    }

    protected static String lore(ItemStack item) {
        // Lore lines are joined with " | ", so an empty lore line shows as two spaces between
        // bars.
        return String.join(" | ", item.getItemMeta().lore().stream()
                .map(line -> PlainTextComponentSerializer.plainText().serialize(line)).toList());
    }
}
