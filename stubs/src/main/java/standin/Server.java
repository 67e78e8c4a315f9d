// Stand-in for the Paper server (not the real one): one world, one player and one plugin, kept in
// memory. It loads the plugin as a server does (plugin.yml, main class, data folder, onEnable),
// hands events to its listeners, runs its tasks as it ticks and disables it at stop. Everything sent
// to the player or the console and everything logged is printed to standard output.
package standin;

import java.io.File;
import java.io.InputStream;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import de.branotor.progressionapi.economy.EconomyServices;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public final class Server {
    private static Server current;

    public final World world = new World("world");
    public final Player player;
    public final PluginManager pluginManager = new PluginManager();
    public final BukkitScheduler scheduler = new BukkitScheduler();

    private final File root;
    private final StringBuilder printed = new StringBuilder();
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private JavaPlugin plugin;
    private boolean stopped;

    /** A new server in the folder root; the chunks from -2 to 2 around 0,0 are loaded. */
    public Server(File root) {
        current = this;
        this.root = root;
        for (int cx = -2; cx <= 2; cx++) for (int cz = -2; cz <= 2; cz++) world.setChunkLoaded(cx, cz, true);
        player = world.addPlayer("player", new Location(world, 0.5, 64, 0.5));
        // As if ProgressionEconomy were installed beside the plugin.
        EconomyServices.register(new CoinEconomy());
    }

    public static Server get() { return current; }

    public void print(String line) {
        System.out.println(line);
        printed.append(line).append('\n');
    }

    public void log(String level, String message) { print("[" + level + "] " + message); }

    /** What was printed since the last call. */
    public String drain() {
        String s = printed.toString();
        printed.setLength(0);
        return s;
    }

    public Logger logger(String name) {
        Logger l = Logger.getAnonymousLogger();
        l.setUseParentHandlers(false);
        l.addHandler(new Handler() {
            @Override
            public void publish(LogRecord r) {
                String level = r.getLevel() == Level.SEVERE ? "ERROR" : r.getLevel() == Level.WARNING ? "WARN" : "INFO";
                log(level, "[" + name + "] " + r.getMessage());
            }

            @Override public void flush() {}
            @Override public void close() {}
        });
        return l;
    }

    /** Loads and enables the plugin whose plugin.yml the loader holds. */
    public JavaPlugin load(ClassLoader loader) throws Exception {
        Map<?, ?> desc;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            if (in == null) throw new IllegalArgumentException("plugin.yml not found");
            desc = new Yaml().load(in);
        }
        String name = String.valueOf(desc.get("name"));
        if (desc.get("commands") instanceof Map<?, ?> declared) {
            for (Object c : declared.keySet()) commands.put(String.valueOf(c), new PluginCommand(String.valueOf(c)));
        }
        plugin = (JavaPlugin) Class.forName(String.valueOf(desc.get("main")), true, loader).getDeclaredConstructor().newInstance();
        plugin.init(name, new File(root, "plugins/" + name), commands);
        log("INFO", "Enabling " + name + " v" + desc.get("version"));
        try {
            plugin.onEnable();
        } catch (Throwable t) {
            log("ERROR", "Error occurred while enabling " + name + ": " + t);
            t.printStackTrace();
            disable();
        }
        return plugin;
    }

    private void disable() {
        if (plugin == null) return;
        try {
            plugin.onDisable();
        } catch (Throwable t) {
            log("ERROR", "Error occurred while disabling " + plugin.getName() + ": " + t);
        }
        scheduler.cancelTasks();
        pluginManager.clear();
        commands.clear();
        plugin = null;
    }

    /** Runs a command line without its slash, such as "prpgm edit arena". */
    public void dispatch(CommandSender sender, String line) {
        String[] parts = line.trim().split("\\s+");
        PluginCommand c = commands.get(parts[0].toLowerCase(Locale.ROOT));
        if (c == null) print("Unknown command. Type \"/help\" for help.");
        else c.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }

    /** The suggestions for a command line; a trailing space starts a new, empty argument. */
    public List<String> tabComplete(CommandSender sender, String line) {
        String[] parts = line.stripLeading().split(" ", -1);
        PluginCommand c = commands.get(parts[0].toLowerCase(Locale.ROOT));
        return c == null ? List.of() : c.tabComplete(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) scheduler.tick();
    }

    public void stop() {
        disable();
        stopped = true;
    }

    public boolean isStopped() { return stopped; }

    /** The enabled plugin, or null. */
    public JavaPlugin getPlugin() { return plugin; }
}
