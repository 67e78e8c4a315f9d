// Stand-in for the Paper API (not the real one): a 16x16 column of a world; load() fires ChunkLoadEvent.
package org.bukkit;

import org.bukkit.event.world.ChunkLoadEvent;

public class Chunk {
    private final World world;
    private final int x, z;

    public Chunk(World world, int x, int z) {
        this.world = world;
        this.x = x;
        this.z = z;
    }

    public World getWorld() { return world; }
    public int getX() { return x; }
    public int getZ() { return z; }

    public boolean load() {
        if (world.setChunkLoaded(x, z, true)) Bukkit.getPluginManager().callEvent(new ChunkLoadEvent(this));
        return true;
    }
}
