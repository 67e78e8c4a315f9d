// Stand-in for the Paper API (not the real one): the base class of a plugin's main class.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

import standin.Server;

public abstract class JavaPlugin implements Plugin {
    private String name;
    private File dataFolder;
    private Map<String, PluginCommand> commands;
    private Logger logger;
    private FileConfiguration config;

    /** Stand-in internals: the server hands over what it read from plugin.yml before onEnable. */
    public final void init(String name, File dataFolder, Map<String, PluginCommand> commands) {
        this.name = name;
        this.dataFolder = dataFolder;
        this.commands = commands;
        this.logger = Server.get().logger(name);
    }

    public void onEnable() {}

    public void onDisable() {}

    @Override
    public String getName() { return name; }

    public File getDataFolder() { return dataFolder; }

    public Logger getLogger() { return logger; }

    /** Null for a command that plugin.yml does not declare. */
    public PluginCommand getCommand(String command) { return commands.get(command); }

    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    public void reloadConfig() { config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml")); }

    public void saveDefaultConfig() { saveResource("config.yml", false); }

    /** Copies a resource of the plugin jar into the data folder; an existing file is left alone unless replace. */
    public void saveResource(String path, boolean replace) {
        File out = new File(dataFolder, path);
        try (InputStream in = getClass().getClassLoader().getResourceAsStream(path)) {
            if (in == null) throw new IllegalArgumentException("The embedded resource '" + path + "' cannot be found");
            if (out.exists() && !replace) return;
            out.getParentFile().mkdirs();
            Files.write(out.toPath(), in.readAllBytes());
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }
}
