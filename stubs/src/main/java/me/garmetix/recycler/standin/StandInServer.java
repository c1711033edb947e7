// Stand-in for the Paper server: loads plug-ins, holds Steve and the vanilla recipes, and runs the console.
package me.garmetix.recycler.standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.FurnaceRecipe;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.ShapelessRecipe;
import org.bukkit.inventory.SmithingTransformRecipe;
import org.bukkit.inventory.StonecuttingRecipe;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/**
 * Run as a program in a server folder, it loads plugins/*.jar and reads console lines until "stop"
 * or the end of input. Tests make one in-process, load a plug-in and call execute.
 */
public final class StandInServer implements Server, PluginManager, BukkitScheduler {

    private final File pluginsFolder;
    private final List<String> output = new ArrayList<>();
    private final Logger logger = createLogger("Server");
    private final List<PluginLoader> loaders = new ArrayList<>();
    private final List<RegisteredHandler> handlers = new ArrayList<>();
    private final List<Runnable> tasks = new ArrayList<>();
    private final List<Recipe> recipes = new ArrayList<>();
    private final List<ItemStack> ground = new ArrayList<>();
    private final World world = (location, item) -> {
        ground.add(item.clone());
        return new Item() { };
    };
    private final StandInPlayer steve = new StandInPlayer(this, world);
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(Component message) {
            print(StandInPlayer.plain(message));
        }

        @Override
        public boolean hasPermission(String name) {
            return true;
        }
    };

    private record RegisteredHandler(Plugin plugin, Listener listener, Method method) {
    }

    /**
     * Writes plugins/bStats/config.yml with metrics switched off when it is absent, so that no
     * metrics leave this machine.
     */
    public StandInServer(File serverFolder) throws IOException {
        this.pluginsFolder = new File(serverFolder, "plugins");
        File bStatsConfig = new File(pluginsFolder, "bStats/config.yml");
        if (!bStatsConfig.exists()) {
            Files.createDirectories(bStatsConfig.getParentFile().toPath());
            Files.writeString(bStatsConfig.toPath(), "enabled: false\n");
        }
        Bukkit.setServer(this);
        addVanillaRecipes();
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = new StandInServer(new File("."));
        File[] jars = server.pluginsFolder.listFiles((folder, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            server.load(jar);
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line = "";
        while (!line.trim().equals("stop")) {
            line = in.readLine();
            if (line == null) {
                line = "stop";
            }
            server.execute(line);
        }
    }

    /**
     * Loads a plug-in from a jar or a class folder and enables it, as a server does at start.
     *
     * @return the lines printed meanwhile
     */
    public List<String> load(File source) {
        int start = output.size();
        try {
            PluginLoader loader = new PluginLoader(this, source, pluginsFolder);
            loaders.add(loader);
            JavaPlugin plugin = loader.getPlugin();
            plugin.getLogger().info("Enabling " + plugin.getDescription().getName() + " v" + plugin.getDescription().getVersion());
            loader.setEnabled(true);
            try {
                plugin.onEnable();
            } catch (RuntimeException | LinkageError exception) {
                plugin.getLogger().log(Level.SEVERE, "Error occurred while enabling", exception);
                disablePlugin(plugin);
            }
        } catch (IOException | ReflectiveOperationException | RuntimeException exception) {
            logger.log(Level.SEVERE, "Could not load " + source, exception);
        }
        return new ArrayList<>(output.subList(start, output.size()));
    }

    /**
     * Runs one console line, then one tick: the tasks queued until then.
     *
     * @return the lines printed meanwhile
     */
    public List<String> execute(String line) {
        int start = output.size();
        String[] words = line.trim().split("\\s+");
        try {
            switch (words[0]) {
                case "" -> { }
                case "give" -> give(words);
                case "use" -> use(Material.valueOf(words[1].toUpperCase(Locale.ROOT)), words.length > 2 && words[2].equals("sneak"));
                case "click" -> {
                    ClickType click = words.length > 2 ? ClickType.valueOf(words[2].toUpperCase(Locale.ROOT)) : ClickType.LEFT;
                    InventoryClickEvent event = new InventoryClickEvent(steve.getOpenInventory(), Integer.parseInt(words[1]), click);
                    if (notCancelled(event)) {
                        steve.click(event);
                    }
                }
                case "drag" -> drag(words);
                case "close" -> steve.closeInventory();
                case "show" -> {
                    steve.show();
                    print("[show] on the ground:" + (ground.isEmpty() ? " nothing" : ""));
                    ground.forEach(item -> print("  " + StandInPlayer.describe(item)));
                }
                case "gamemode" -> steve.setGameMode(GameMode.valueOf(words[1].toUpperCase(Locale.ROOT)));
                case "op" -> steve.setOp(true);
                case "deop" -> steve.setOp(false);
                // Plug-ins are disabled in load order here, while Bukkit disables them in reverse
                // load order.
                case "stop" -> loaders.forEach(loader -> disablePlugin(loader.getPlugin()));
                default -> {
                    boolean bySteve = words[0].startsWith("/");
                    dispatchCommand(bySteve ? steve : console, bySteve ? line.trim().substring(1) : line.trim());
                }
            }
        } catch (RuntimeException | ReflectiveOperationException exception) {
            print("Error: " + exception);
        }
        List<Runnable> due = new ArrayList<>(tasks);
        tasks.clear();
        due.forEach(Runnable::run);
        return new ArrayList<>(output.subList(start, output.size()));
    }

    public StandInPlayer getSteve() {
        return steve;
    }

    public List<ItemStack> getGround() {
        return ground;
    }

    /**
     * give MATERIAL [amount] [name=text] [lore=text] [model=n] [damage=n] [enchant=NAME:level] [pdc=namespace:key]
     */
    private void give(String[] words) throws ReflectiveOperationException {
        Material material = Material.valueOf(words[1].toUpperCase(Locale.ROOT));
        boolean amountGiven = words.length > 2 && words[2].matches("\\d+");
        ItemStack item = new ItemStack(material, amountGiven ? Integer.parseInt(words[2]) : 1);
        ItemMeta meta = item.getItemMeta();
        for (String option : Arrays.copyOfRange(words, amountGiven ? 3 : 2, words.length)) {
            String[] keyValue = option.split("=", 2);
            String value = keyValue[1];
            Component text = LegacyComponentSerializer.legacyAmpersand().deserialize(value.replace('_', ' '));
            switch (keyValue[0]) {
                case "name" -> meta.displayName(text);
                case "lore" -> meta.lore(List.of(text));
                case "model" -> meta.setCustomModelData(Integer.parseInt(value));
                case "damage" -> ((Damageable) meta).setDamage(Integer.parseInt(value));
                case "enchant" -> item.addUnsafeEnchantment(
                        (Enchantment) Enchantment.class.getField(value.split(":")[0].toUpperCase(Locale.ROOT)).get(null),
                        Integer.parseInt(value.split(":")[1]));
                case "pdc" -> meta.getPersistentDataContainer().set(
                        new NamespacedKey(value.split(":")[0], value.split(":")[1]), PersistentDataType.STRING, "");
                default -> throw new IllegalArgumentException("unknown option " + option);
            }
        }
        item.setItemMeta(meta);
        steve.getInventory().addItem(item).values().forEach(left -> world.dropItemNaturally(steve.getLocation(), left));
    }

    private void use(Material material, boolean sneaking) {
        steve.setSneaking(sneaking);
        notCancelled(new PlayerInteractEvent(steve, Action.RIGHT_CLICK_BLOCK, () -> material, EquipmentSlot.HAND));
        steve.setSneaking(false);
    }

    private void drag(String[] words) {
        if (steve.getCursor() == null) {
            print("Nothing on the cursor to drag.");
            return;
        }
        Set<Integer> rawSlots = new LinkedHashSet<>();
        for (String word : Arrays.copyOfRange(words, 1, words.length)) {
            rawSlots.add(Integer.parseInt(word));
        }
        if (notCancelled(new InventoryDragEvent(steve.getOpenInventory(), rawSlots))) {
            steve.drag(rawSlots);
        }
    }

    private boolean notCancelled(Event event) {
        callEvent(event);
        if (((Cancellable) event).isCancelled()) {
            print("[cancelled]");
            return false;
        }
        return true;
    }

    /**
     * The recipes that stand for the game's own: a few crafting, smithing, furnace and stonecutter
     * recipes.
     */
    private void addVanillaRecipes() {
        RecipeChoice planks = new RecipeChoice.MaterialChoice(Material.OAK_PLANKS, Material.SPRUCE_PLANKS, Material.BIRCH_PLANKS);
        addRecipe(shaped(Material.IRON_SWORD, 1, "M", "M", "S").setIngredient('M', Material.IRON_INGOT).setIngredient('S', Material.STICK));
        addRecipe(shaped(Material.DIAMOND_SWORD, 1, "M", "M", "S").setIngredient('M', Material.DIAMOND).setIngredient('S', Material.STICK));
        addRecipe(shaped(Material.LEATHER_CHESTPLATE, 1, "M M", "MMM", "MMM").setIngredient('M', Material.LEATHER));
        addRecipe(shaped(Material.IRON_CHESTPLATE, 1, "M M", "MMM", "MMM").setIngredient('M', Material.IRON_INGOT));
        addRecipe(shaped(Material.GOLDEN_CHESTPLATE, 1, "M M", "MMM", "MMM").setIngredient('M', Material.GOLD_INGOT));
        addRecipe(shaped(Material.DIAMOND_CHESTPLATE, 1, "M M", "MMM", "MMM").setIngredient('M', Material.DIAMOND));
        addRecipe(new SmithingTransformRecipe(
                key(Material.NETHERITE_CHESTPLATE),
                new ItemStack(Material.NETHERITE_CHESTPLATE),
                new RecipeChoice.MaterialChoice(Material.NETHERITE_UPGRADE_SMITHING_TEMPLATE),
                new RecipeChoice.MaterialChoice(Material.DIAMOND_CHESTPLATE),
                new RecipeChoice.MaterialChoice(Material.NETHERITE_INGOT)
        ));
        addRecipe(shaped(Material.OAK_STAIRS, 4, "P  ", "PP ", "PPP").setIngredient('P', Material.OAK_PLANKS));
        addRecipe(shaped(Material.CHEST, 1, "PPP", "P P", "PPP").setIngredient('P', planks));
        addRecipe(shaped(Material.STICK, 4, "P", "P").setIngredient('P', planks));
        addRecipe(new ShapelessRecipe(key(Material.FLINT_AND_STEEL), new ItemStack(Material.FLINT_AND_STEEL))
                .addIngredient(Material.IRON_INGOT)
                .addIngredient(Material.FLINT));
        addRecipe(new FurnaceRecipe(key(Material.IRON_INGOT), new ItemStack(Material.IRON_INGOT),
                new RecipeChoice.MaterialChoice(Material.RAW_IRON), 0.7F, 200));
        addRecipe(new StonecuttingRecipe(key(Material.STONE_BRICKS), new ItemStack(Material.STONE_BRICKS),
                new RecipeChoice.MaterialChoice(Material.STONE)));
    }

    private static ShapedRecipe shaped(Material result, int amount, String... shape) {
        return new ShapedRecipe(key(result), new ItemStack(result, amount)).shape(shape);
    }

    private static NamespacedKey key(Material result) {
        return new NamespacedKey("minecraft", result.name().toLowerCase(Locale.ROOT));
    }

    void print(String line) {
        output.add(line);
        System.out.println(line);
    }

    /**
     * A logger whose records are printed as "[LEVEL] [name] text".
     */
    Logger createLogger(String name) {
        Logger created = Logger.getAnonymousLogger();
        created.setUseParentHandlers(false);
        created.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                Throwable thrown = record.getThrown();
                print("[" + record.getLevel() + "] [" + name + "] " + record.getMessage() + (thrown == null ? "" : ": " + thrown.toString().lines().findFirst().orElse("")));
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        return created;
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return this;
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return List.of(steve);
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, Component title) {
        // Any size is accepted here; Bukkit throws unless the size is a multiple of 9 from 9 to
        // 54.
        return new StandInInventory(owner, size, title);
    }

    @Override
    public Iterator<Recipe> recipeIterator() {
        return List.copyOf(recipes).iterator();
    }

    @Override
    public boolean addRecipe(Recipe recipe) {
        // A key that is already in use is added again here; Bukkit refuses a second recipe with
        // the same key.
        return recipes.add(recipe);
    }

    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ");
        for (PluginLoader loader : loaders) {
            PluginCommand command = loader.getCommand(words[0]);
            if (command != null && loader.isEnabled()) {
                // Only the bare first word is matched, so the plugin:name form that Bukkit also
                // accepts gives Unknown command here.
                return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
            }
        }
        print("Unknown command. Type \"/help\" for help.");
        return false;
    }

    @Override
    public String getName() {
        return "Paper stand-in";
    }

    @Override
    public String getVersion() {
        // A fixed string here, unlike Paper, whose version string names its build.
        return "1.21";
    }

    @Override
    public boolean getOnlineMode() {
        // Always false here; Paper reads online mode from its server settings.
        return false;
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods are found, and the annotation's priority and ignoreCancelled are not
        // read, so handlers run in registration order; Bukkit also finds non-public handlers,
        // orders them by priority and refuses a listener from a plug-in that is not enabled.
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
                handlers.add(new RegisteredHandler(plugin, listener, method));
            }
        }
    }

    /**
     * Marks the plug-in disabled, so its listeners hear no more events, runs onDisable, then drops
     * them.
     */
    @Override
    public void disablePlugin(Plugin plugin) {
        PluginLoader loader = (PluginLoader) plugin.getClass().getClassLoader();
        if (!loader.isEnabled()) {
            return;
        }
        loader.setEnabled(false);
        try {
            loader.getPlugin().onDisable();
        } catch (RuntimeException exception) {
            plugin.getLogger().log(Level.SEVERE, "Error occurred while disabling", exception);
        }
        // Tasks the plug-in queued stay queued and still run, unlike Bukkit, which cancels a
        // disabled plug-in's tasks.
        handlers.removeIf(handler -> handler.plugin() == plugin);
    }

    @Override
    public void callEvent(Event event) {
        for (RegisteredHandler handler : List.copyOf(handlers)) {
            // Handlers are chosen by an instanceof test on their parameter; Bukkit calls those in
            // the handler list of the event's class.
            if (!handler.plugin().isEnabled() || !handler.method().getParameterTypes()[0].isInstance(event)) {
                continue;
            }
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (InvocationTargetException exception) {
                handler.plugin().getLogger().log(Level.SEVERE, "Could not pass event "
                        + event.getClass().getSimpleName() + " to its listener", exception.getCause());
            } catch (IllegalAccessException exception) {
                throw new IllegalStateException(exception);
            }
        }
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        // The task runs once execute finishes the current console line rather than on a server
        // tick, and it is queued even for a disabled plug-in, where Bukkit throws.
        tasks.add(task);
        return new BukkitTask() { };
    }
}
