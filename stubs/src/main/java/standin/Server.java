// Stand-in for a Minecraft server, not a real one: it loads one plugin and plays its players from console lines.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Console lines: join NAME, perm NAME NODE, break NAME MATERIAL, say NAME TEXT (a command when TEXT
 * starts with /), inv NAME, quit NAME, /COMMAND (run by the console, which holds every permission),
 * stop. Names that have joined once are kept in players.txt.
 */
public class Server implements PluginManager {

    private static final String USAGE = "Usage: join NAME | perm NAME NODE | break NAME MATERIAL | say NAME TEXT | inv NAME | quit NAME | /COMMAND | stop";

    private final PrintStream out;
    private final File knownPlayersFile;
    private final Set<String> knownPlayers = new HashSet<>();
    private final Map<String, OnlinePlayer> online = new LinkedHashMap<>();
    private final Map<Class<?>, Map<Method, Listener>> handlers = new HashMap<>();
    private final String pluginName;
    private final Set<?> commands;
    private final JavaPlugin plugin;

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."), new File(args[0]).toURI().toURL(), System.out);
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = console.readLine()) != null && !line.trim().equals("stop")) {
            server.handle(line);
        }
        server.stop();
    }

    /** Loads the plugin from a jar or class folder, with its data folder under root/plugins, and enables it. */
    public Server(File root, URL pluginLocation, PrintStream out) throws Exception {
        this.out = out;
        knownPlayersFile = new File(root, "players.txt");
        if (knownPlayersFile.exists()) {
            knownPlayers.addAll(Files.readAllLines(knownPlayersFile.toPath()));
        }
        URLClassLoader loader = new URLClassLoader(new URL[] {pluginLocation}, Server.class.getClassLoader());
        Map<String, Object> description;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            description = new Yaml().load(in);
        }
        pluginName = (String) description.get("name");
        commands = ((Map<?, ?>) description.get("commands")).keySet();
        Bukkit.setServer(this, online);
        plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).newInstance();
        plugin.init(new File(root, "plugins/" + pluginName));
        plugin.onEnable();
        out.println("Enabled " + pluginName + " " + description.get("version"));
    }

    public static UUID uuidOf(String name) {
        return UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public void registerEvents(Listener listener, Plugin owner) {
        for (Method method : listener.getClass().getMethods()) {
            // Only the public methods from getMethods are scanned, whereas Bukkit also registers
            // non-public @EventHandler methods declared in the listener class.
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
                handlers.computeIfAbsent(method.getParameterTypes()[0], type -> new LinkedHashMap<>()).put(method, listener);
            }
        }
    }

    /** Runs one console line; a mistake in it or an exception from the plugin is printed. */
    public void handle(String line) {
        String[] words = line.trim().split(" +", 3);
        try {
            if (words[0].startsWith("/")) {
                command(console, line.trim());
            } else if (words.length < 2) {
                out.println(USAGE);
            } else if (words[0].equals("join")) {
                join(words[1]);
            } else if (!online.containsKey(words[1])) {
                out.println(words[1] + " is not online");
            } else if (words[0].equals("quit")) {
                quit(words[1]);
            } else if (words[0].equals("inv")) {
                out.println(words[1] + " holds " + online.get(words[1]).items);
            } else if (words.length < 3) {
                out.println(USAGE);
            } else if (words[0].equals("perm")) {
                online.get(words[1]).permissions.add(words[2]);
            } else if (words[0].equals("break")) {
                Material material = Material.valueOf(words[2]);
                boolean cancelled = call(new BlockBreakEvent(() -> material, online.get(words[1]))).isCancelled();
                out.println(words[1] + (cancelled ? "'s break of " + material + " was cancelled" : " broke " + material));
            } else if (words[0].equals("say")) {
                say(online.get(words[1]), words[2]);
            } else {
                out.println(USAGE);
            }
        } catch (RuntimeException e) {
            out.println("Error: " + e);
        }
    }

    /** Every player still online quits, as on a real server's shutdown. */
    public void stop() {
        for (String name : new ArrayList<>(online.keySet())) {
            quit(name);
        }
    }

    private void join(String name) {
        OnlinePlayer player = new OnlinePlayer(name, knownPlayers.contains(name));
        if (knownPlayers.add(name)) {
            try {
                Files.write(knownPlayersFile.toPath(), Arrays.asList(name), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        online.put(name, player);
        call(new PlayerJoinEvent(player));
        out.println(name + " joined");
    }

    private void quit(String name) {
        // The player leaves the online map before PlayerQuitEvent runs, so Bukkit.getPlayerExact
        // finds no one during the handler; a Bukkit server fires the quit event while the player
        // is still listed.
        call(new PlayerQuitEvent(online.remove(name)));
        out.println(name + " left");
    }

    private void say(OnlinePlayer player, String text) {
        if (text.startsWith("/")) {
            command(player, text);
        } else {
            AsyncPlayerChatEvent chat = call(new AsyncPlayerChatEvent(player, text));
            out.println(strip(String.format(chat.getFormat(), player.getName(), chat.getMessage())));
        }
    }

    private void command(CommandSender sender, String text) {
        List<String> words = Arrays.asList(text.substring(1).split(" +"));
        String label = words.get(0).toLowerCase();
        // Only command names from plugin.yml are matched; Bukkit also accepts the aliases listed
        // there.
        if (commands.contains(label)) {
            // The boolean that onCommand returns is dropped, whereas Bukkit sends the command's
            // usage text from plugin.yml when it returns false.
            plugin.onCommand(sender, new Command(label), label, words.subList(1, words.size()).toArray(new String[0]));
        } else {
            sender.sendMessage("Unknown command /" + label);
        }
    }

    private <T> T call(T event) {
        // Handlers run in registration order and only for the event's exact class, with no
        // EventPriority ordering or ignoreCancelled skipping as Bukkit applies.
        for (Map.Entry<Method, Listener> handler : handlers.getOrDefault(event.getClass(), new HashMap<>()).entrySet()) {
            try {
                handler.getKey().invoke(handler.getValue(), event);
            } catch (InvocationTargetException e) {
                out.println("Could not pass " + event.getClass().getSimpleName() + " to " + pluginName + ": " + e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return event;
    }

    /** Colour codes are left out of what the console prints. */
    private static String strip(String text) {
        return text.replaceAll(ChatColor.COLOR_CHAR + ".", "");
    }

    private final CommandSender console = new CommandSender() {

        @Override
        public void sendMessage(String message) {
            out.println(strip(message));
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }

        @Override
        public boolean hasPermission(String node) {
            return true;
        }
    };

    private class OnlinePlayer implements Player {

        private final String name;
        private final boolean playedBefore;
        private final Set<String> permissions = new HashSet<>();
        private final Map<Material, Integer> items = new EnumMap<>(Material.class);

        OnlinePlayer(String name, boolean playedBefore) {
            this.name = name;
            this.playedBefore = playedBefore;
        }

        @Override
        public void sendMessage(String message) {
            out.println("[" + name + "] " + strip(message));
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public boolean hasPermission(String node) {
            // Only nodes granted by perm lines count; Bukkit also grants nodes whose plugin.yml
            // default applies to the player.
            return permissions.contains(node);
        }

        @Override
        public UUID getUniqueId() {
            return uuidOf(name);
        }

        @Override
        public PlayerInventory getInventory() {
            // Nothing is ever left over: amounts merge into an unbounded map and the returned map
            // is always empty, while a Bukkit inventory returns the stacks that did not fit.
            return added -> {
                for (ItemStack item : added) {
                    items.merge(item.getType(), item.getAmount(), Integer::sum);
                }
                return new HashMap<>();
            };
        }

        @Override
        public boolean hasPlayedBefore() {
            return playedBefore;
        }
    }
}
