// Stand-in for the Paper server: Steve, the one player online, with his inventory, cursor and open view.
package me.garmetix.recycler.standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;

public final class StandInPlayer implements Player {

    private static final UUID UNIQUE_ID = UUID.nameUUIDFromBytes("Steve".getBytes());

    private final StandInServer server;
    private final World world;
    private final PlayerInventory inventory = new Pockets();
    /** The view of his own inventory, open whenever no other is. */
    private final InventoryView ownView = new View(new StandInInventory(null, 5, Component.text("Crafting")), inventory, this);
    private InventoryView view = ownView;
    private ItemStack cursor;
    private GameMode gameMode = GameMode.SURVIVAL;
    private boolean sneaking;
    private boolean op;

    StandInPlayer(StandInServer server, World world) {
        this.server = server;
        this.world = world;
    }

    @Override
    public UUID getUniqueId() {
        return UNIQUE_ID;
    }

    @Override
    public Location getLocation() {
        return new Location(world, 0, 64, 0);
    }

    @Override
    public World getWorld() {
        return world;
    }

    @Override
    public void sendMessage(Component message) {
        server.print("[to Steve] " + plain(message));
    }

    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        server.print("[sound for Steve] " + sound.getKey().getKey() + " " + volume + " " + pitch);
    }

    @Override
    public boolean hasPermission(String name) {
        // Every permission follows op here; Bukkit also grants non-ops the permissions whose
        // default is true.
        return op;
    }

    void setOp(boolean op) {
        this.op = op;
    }

    @Override
    public boolean isSneaking() {
        return sneaking;
    }

    void setSneaking(boolean sneaking) {
        this.sneaking = sneaking;
    }

    @Override
    public GameMode getGameMode() {
        return gameMode;
    }

    void setGameMode(GameMode gameMode) {
        this.gameMode = gameMode;
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    @Override
    public InventoryView getOpenInventory() {
        return view;
    }

    ItemStack getCursor() {
        return cursor;
    }

    @Override
    public InventoryView openInventory(Inventory top) {
        closeInventory();
        view = new View(top, inventory, this);
        server.print("[Steve opened] " + plain(((StandInInventory) top).getTitle()));
        return view;
    }

    /**
     * As in the game, the cursor item goes back into his inventory, or onto the ground.
     */
    @Override
    public void closeInventory() {
        if (view == ownView) {
            return;
        }
        InventoryView closing = view;
        server.callEvent(new InventoryCloseEvent(closing));
        view = ownView;
        if (cursor != null) {
            inventory.addItem(cursor).values().forEach(left -> world.dropItemNaturally(getLocation(), left));
            cursor = null;
        }
        server.print("[Steve closed] " + plain(((StandInInventory) closing.getTopInventory()).getTitle()));
    }

    /**
     * What the game does for a click that no listener cancelled: a shift click moves the stack to
     * the other inventory; a left click picks up, puts down, stacks or swaps the whole stack; a right
     * click picks up half or puts down one.
     */
    void click(InventoryClickEvent event) {
        Inventory clicked = event.getClickedInventory();
        int slot = event.getSlot();
        ItemStack item = clicked.getItem(slot);
        if (event.isShiftClick()) {
            if (item != null) {
                // With only his own view open, this fills the 5-slot crafting inventory; in the
                // game a shift click there moves between hotbar and storage, or onto armour.
                Inventory target = clicked == inventory ? view.getTopInventory() : inventory;
                clicked.setItem(slot, target.addItem(item).get(0));
            }
            return;
        }
        boolean one = event.getClick() == ClickType.RIGHT;
        // Other click types, such as number keys, drop or double click, change nothing here,
        // though in the game they move items.
        if (!one && event.getClick() != ClickType.LEFT) {
            return;
        }
        if (cursor == null) {
            if (item != null) {
                int taken = one ? (item.getAmount() + 1) / 2 : item.getAmount();
                cursor = StandInInventory.withAmount(item, taken);
                clicked.setItem(slot, taken == item.getAmount() ? null : StandInInventory.withAmount(item, item.getAmount() - taken));
            }
            return;
        }
        if (item != null && !item.isSimilar(cursor)) {
            clicked.setItem(slot, cursor);
            cursor = item;
            return;
        }
        put(clicked, slot, one ? 1 : cursor.getAmount());
    }

    /**
     * What the game does for a drag that no listener cancelled: the cursor is spread evenly over the
     * slots that are empty or hold the same item, and the rest stays on the cursor.
     */
    void drag(Set<Integer> rawSlots) {
        // Always spread evenly, as a left drag does; in the game a right drag puts one in each
        // slot.
        int each = cursor.getAmount() / rawSlots.size();
        int topSize = view.getTopInventory().getSize();
        for (int rawSlot : rawSlots) {
            if (cursor != null) {
                put(rawSlot < topSize ? view.getTopInventory() : inventory, rawSlot < topSize ? rawSlot : rawSlot - topSize, each);
            }
        }
    }

    /**
     * Moves up to amount from the cursor into a slot that is empty or holds the same item.
     */
    private void put(Inventory target, int slot, int amount) {
        ItemStack present = target.getItem(slot);
        if (present != null && !present.isSimilar(cursor)) {
            return;
        }
        int had = present == null ? 0 : present.getAmount();
        int moved = Math.min(amount, cursor.getMaxStackSize() - had);
        if (moved <= 0) {
            return;
        }
        target.setItem(slot, StandInInventory.withAmount(cursor, had + moved));
        cursor = moved == cursor.getAmount() ? null : StandInInventory.withAmount(cursor, cursor.getAmount() - moved);
    }

    /**
     * Prints the open inventory slot by slot (runs of equal slots on one line), the cursor and his
     * own inventory with raw slot numbers.
     */
    void show() {
        Inventory top = view.getTopInventory();
        server.print("[show] " + plain(((StandInInventory) top).getTitle()) + " (" + top.getSize() + " slots)");
        for (int start = 0; start < top.getSize(); ) {
            String item = describe(top.getItem(start));
            int end = start;
            while (end + 1 < top.getSize() && describe(top.getItem(end + 1)).equals(item)) {
                end++;
            }
            server.print("  " + (start == end ? start : start + "-" + end) + ": " + item);
            start = end + 1;
        }
        server.print("[show] cursor: " + describe(cursor));
        List<String> own = new ArrayList<>();
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            if (inventory.getItem(slot) != null) {
                own.add("  " + (top.getSize() + slot) + ": " + describe(inventory.getItem(slot)));
            }
        }
        server.print("[show] Steve's inventory:" + (own.isEmpty() ? " empty" : ""));
        own.forEach(server::print);
    }

    static String describe(ItemStack item) {
        if (item == null) {
            return "empty";
        }
        StringBuilder text = new StringBuilder(item.getType() + " x" + item.getAmount());
        ItemMeta meta = item.getItemMeta();
        if (meta.hasDisplayName()) {
            text.append(" \"").append(plain(meta.displayName())).append('"');
        }
        if (meta.hasLore()) {
            text.append(" lore: ").append(String.join(" | ", meta.lore().stream().map(StandInPlayer::plain).toList()));
        }
        if (!item.getEnchantments().isEmpty()) {
            text.append(" enchanted: ").append(item.getEnchantments());
        }
        return text.toString();
    }

    static String plain(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }

    /**
     * The inventory view record's components are named after the interface's getters.
     */
    private record View(Inventory getTopInventory, Inventory getBottomInventory, HumanEntity getPlayer)
            implements InventoryView {
    }

    private static final class Pockets extends StandInInventory implements PlayerInventory {

        Pockets() {
            // 36 slots only; Bukkit's PlayerInventory also holds armour and off-hand, 41 in all.
            super(null, 36, Component.text("Steve"));
        }
    }
}
