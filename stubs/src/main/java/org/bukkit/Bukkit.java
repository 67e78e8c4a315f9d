// Stand-in for the Paper API (not the real one): the static facade, backed by the in-memory standin.Server.
package org.bukkit;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Entity;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

import standin.Server;

public final class Bukkit {
    private Bukkit() {}

    /**
     * Only the one world of the test server, unlike Bukkit, which lists every loaded world.
     */
    public static List<World> getWorlds() { return List.of(Server.get().world); }

    public static World getWorld(UUID id) {
        World w = Server.get().world;
        return w.getUID().equals(id) ? w : null;
    }

    public static Entity getEntity(UUID id) {
        for (Entity e : Server.get().world.getEntities()) if (e.getUniqueId().equals(id)) return e;
        return null;
    }

    public static PluginManager getPluginManager() { return Server.get().pluginManager; }

    public static BukkitScheduler getScheduler() { return Server.get().scheduler; }

    /** Reads what BlockData.getAsString writes, such as "minecraft:oak_log[axis=x]". */
    public static BlockData createBlockData(String data) {
        String s = data.trim();
        int bracket = s.indexOf('[');
        String id = bracket < 0 ? s : s.substring(0, bracket);
        String state = bracket < 0 ? "" : s.substring(bracket);
        if (id.startsWith("minecraft:")) id = id.substring("minecraft:".length());
        Material m = Material.valueOf(id.toUpperCase(Locale.ROOT));
        return new BlockData(m, m.createBlockData().getAsString() + state);
    }
}
