/*
 * Starts the plugin. It copies the bundled default YAML files into the data folder, then builds
 * the config, set, tool, mob-tag, spawn and leash services in dependency order, so each is created
 * after the services it takes. It starts the spawn and leash services, binds the /prpgm command
 * and registers five event listeners. On shutdown it stops those two services and hides set
 * markers. The accessors at the end hand the same shared service instances to any code that holds
 * the plugin.
 */
package de.branotor.progressionrpgmob;

import de.branotor.progressionrpgmob.command.PrpgmCommand;
import de.branotor.progressionrpgmob.config.ConfigService;
import de.branotor.progressionrpgmob.marker.BlockProtectionListener;
import de.branotor.progressionrpgmob.marker.ChunkStateListener;
import de.branotor.progressionrpgmob.marker.MarkerToolListener;
import de.branotor.progressionrpgmob.marker.SetManager;
import de.branotor.progressionrpgmob.mob.MobDropListener;
import de.branotor.progressionrpgmob.mob.MobLeashListener;
import de.branotor.progressionrpgmob.mob.MobLeashService;
import de.branotor.progressionrpgmob.mob.MobTagService;
import de.branotor.progressionrpgmob.mob.SpawnService;
import de.branotor.progressionrpgmob.tool.ToolService;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public final class Main extends JavaPlugin {

    private ConfigService configService;
    private SetManager setManager;
    private ToolService toolService;

    private MobTagService mobTags;
    private SpawnService spawnService;
    private MobLeashService leashService;

    @Override
    public void onEnable() {
        // create default config.yml
        saveDefaultConfig();

        // create default mobs.yml + equip/props/drops
        saveResource("mobs.yml", false);
        // With replace set to false, saveResource leaves an existing file alone, so server-side
        // edits survive restarts. All four files must exist before ConfigService.reloadAll reads
        // them from the data folder.
        saveResource("ausruestung.yml", false);
        saveResource("eigenschaften.yml", false);
        saveResource("mobdrop.yml", false);

        // core
        configService = new ConfigService(this);
        // Parsed before any consumer is constructed, so SetManager and the mob services see
        // populated definitions from their first use.
        configService.reloadAll();

        setManager = new SetManager(this, configService);
        setManager.loadAll();
        // Runs after loadAll so the world state is derived from the sets that were just loaded.
        setManager.applyWorldStateFromSetStatus();

        toolService = new ToolService(this, configService);

        mobTags = new MobTagService(this);
        spawnService = new SpawnService(this, configService, setManager, mobTags);
        spawnService.start();

        leashService = new MobLeashService(this, configService, mobTags);
        leashService.start();

        PrpgmCommand cmd = new PrpgmCommand(this, configService, setManager, toolService, spawnService, leashService);
        // The same object serves as both executor and tab completer, so both use the same service
        // references.
        getCommand("prpgm").setExecutor(cmd);
        getCommand("prpgm").setTabCompleter(cmd);

        // listeners
        Bukkit.getPluginManager().registerEvents(new MarkerToolListener(setManager, configService, toolService), this);
        Bukkit.getPluginManager().registerEvents(new BlockProtectionListener(setManager), this);
        Bukkit.getPluginManager().registerEvents(new ChunkStateListener(setManager), this);
        Bukkit.getPluginManager().registerEvents(new MobLeashListener(configService, mobTags), this);
        Bukkit.getPluginManager().registerEvents(new MobDropListener(this, configService, mobTags), this);

        getLogger().info("ProgressionRPGMob enabled.");
    }

    @Override
    public void onDisable() {
        // Each call is guarded because onEnable may have stopped before a field was assigned, for
        // example if a constructor threw. Spawning and leash tasks are stopped before the markers
        // are hidden.
        if (spawnService != null) spawnService.stop();
        if (leashService != null) leashService.stop();
        if (setManager != null) setManager.hideAllMarkersInWorld();
        getLogger().info("ProgressionRPGMob disabled.");
    }

    /**
     * These return null if called before onEnable has assigned the fields.
     */
    public ConfigService cfg() { return configService; }
    public SetManager sets() { return setManager; }
    public ToolService tool() { return toolService; }
    public SpawnService spawns() { return spawnService; }
    public MobLeashService leash() { return leashService; }
}
