// Stand-in for the Bukkit server API (see README): not the real server.
package org.bukkit;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/**
 * The server and its scheduler. Time passes only through tick(n), on the caller's thread.
 */
public class Server implements BukkitScheduler {
    private static final Map<String, String> LATEST_VERSIONS = new ConcurrentHashMap<>();

    static {
        // The SpigotMC update API: it answers with the version set for the resource. With none
        // set, and for any other https host, the request fails as it does with no network.
        URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) {
                return new URLConnection(url) {
                    @Override
                    public void connect() {
                    }

                    @Override
                    public InputStream getInputStream() throws IOException {
                        String version = "api.spigotmc.org".equals(url.getHost()) && "/legacy/update.php".equals(url.getPath())
                                ? LATEST_VERSIONS.get(String.valueOf(url.getQuery())) : null;
                        if (version == null) throw new UnknownHostException(url.getHost());
                        return new ByteArrayInputStream(version.getBytes(StandardCharsets.UTF_8));
                    }
                };
            }
        });
    }

    private final File folder;
    private final Logger logger = Logger.getLogger("Server");
    private final PluginManager pluginManager = new PluginManager();
    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, List<String>> received = new ConcurrentHashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final List<BukkitTask> tasks = new CopyOnWriteArrayList<>();
    private final CommandSender console = new CommandSender() {
        @Override
        public String getName() {
            return "CONSOLE";
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }
    };
    private volatile long currentTick;

    public Server(File folder) {
        this.folder = folder;
        for (String name : List.of("world", "world_nether", "world_the_end")) {
            worlds.put(name, new World(name));
        }
        Bukkit.setServer(this);
    }

    /**
     * Sets the version that the update API gives for a resource; null takes it away.
     */
    public static void setLatestVersion(int resourceId, String version) {
        if (version == null) LATEST_VERSIONS.remove("resource=" + resourceId);
        else LATEST_VERSIONS.put("resource=" + resourceId, version);
    }

    /**
     * Loads the plug-in of a jar, or of the class path when jar is null, the way a server loads
     * plugins/, and enables it.
     */
    public JavaPlugin loadPlugin(File jar) throws Exception {
        ClassLoader loader = jar == null ? getClass().getClassLoader()
                : new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader());
        PluginDescriptionFile description;
        try (InputStream stream = loader.getResourceAsStream("plugin.yml")) {
            description = new PluginDescriptionFile(stream);
        }
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
        plugin.init(this, description, new File(folder, "plugins/" + description.getName()));
        description.getCommands().forEach((name, values) ->
                commands.put(name.toLowerCase(), new PluginCommand(name, String.valueOf(values.getOrDefault("usage", "")))));
        plugins.add(plugin);
        plugin.setEnabled(true);
        return plugin;
    }

    /**
     * Disables the plug-ins and cancels every task.
     */
    public void stop() {
        plugins.forEach(plugin -> plugin.setEnabled(false));
        tasks.clear();
    }

    /**
     * A restart without onDisable (call stop() first for a clean one): plug-ins, their commands,
     * listeners and tasks go, and each world keeps only its persistent entities, without metadata,
     * in chunks that load again when told.
     */
    public void restart() {
        plugins.clear();
        commands.clear();
        pluginManager.clear();
        tasks.clear();
        worlds.values().forEach(World::restart);
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            currentTick++;
            for (BukkitTask task : tasks) {
                try {
                    if (!task.tick(currentTick)) tasks.remove(task);
                } catch (RuntimeException e) {
                    logger.log(Level.WARNING, "A task generated an exception", e);
                }
            }
            worlds.values().forEach(World::tick);
        }
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        BukkitTask scheduled = new BukkitTask(task, currentTick + Math.max(1, delay), period);
        tasks.add(scheduled);
        return scheduled;
    }

    /**
     * A known player joins again as they were, an operator still one.
     */
    public Player join(String name) {
        Player player = players.computeIfAbsent(name, key -> new Player(key, new Location(getWorld("world"), 0.5, World.GROUND, 0.5)));
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    public Player getPlayer(String name) {
        return players.get(name);
    }

    /**
     * Runs a command line such as "lightitemremove reload" for the sender.
     */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ", -1);
        PluginCommand command = getPluginCommand(words[0]);
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    public List<String> tabComplete(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ", -1);
        PluginCommand command = getPluginCommand(words[0]);
        return command == null ? List.of() : command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /**
     * Keeps a message for its receiver, as sent, and prints it with the colours stripped.
     */
    public void receive(String receiver, String message) {
        received.computeIfAbsent(receiver, name -> new CopyOnWriteArrayList<>()).add(message);
        System.out.println("[" + receiver + "] " + net.md_5.bungee.api.ChatColor.stripColor(message));
    }

    /**
     * What the named sender has been sent so far, in order.
     */
    public List<String> getReceived(String receiver) {
        return received.getOrDefault(receiver, List.of());
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase());
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return this;
    }

    public List<World> getWorlds() {
        return new ArrayList<>(worlds.values());
    }

    public World getWorld(String name) {
        return worlds.get(name);
    }

    public Collection<Player> getOnlinePlayers() {
        return new ArrayList<>(players.values());
    }

    public CommandSender getConsoleSender() {
        return console;
    }

    public Logger getLogger() {
        return logger;
    }
}
