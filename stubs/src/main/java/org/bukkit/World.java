// Stand-in for the Paper API (not the real one): one flat world kept in memory. Solid below y 64
// (grass on top of stone), air above; each changed block's type and data kept per position.
package org.bukkit;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Ageable;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.inventory.ItemStack;

public class World {
    private final UUID uid;
    private final Map<String, BlockData> blocks = new HashMap<>();
    private final Set<Long> loadedChunks = new HashSet<>();
    private final List<Entity> entities = new ArrayList<>();
    private int nextEntityId = 1;

    public World(String name) {
        // Derived from the name, so saved sets find the world again after a restart.
        this.uid = UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
    }

    public UUID getUID() { return uid; }
    public int getMinHeight() { return -64; }
    public int getMaxHeight() { return 320; }

    public Block getBlockAt(int x, int y, int z) { return new Block(this, x, y, z); }

    /** Stand-in internals for Block: the stored data of one position, or the flat world's default. */
    public BlockData blockData(int x, int y, int z) {
        BlockData d = blocks.get(x + "," + y + "," + z);
        if (d != null) return d;
        return (y < 63 ? Material.STONE : y == 63 ? Material.GRASS_BLOCK : Material.AIR).createBlockData();
    }

    public void setBlockData(int x, int y, int z, BlockData data) { blocks.put(x + "," + y + "," + z, data); }

    public boolean isChunkLoaded(int cx, int cz) { return loadedChunks.contains(chunkKey(cx, cz)); }

    public Chunk getChunkAt(int cx, int cz) { return new Chunk(this, cx, cz); }

    /** Stand-in internals: returns whether the loaded state changed. */
    public boolean setChunkLoaded(int cx, int cz, boolean loaded) {
        return loaded ? loadedChunks.add(chunkKey(cx, cz)) : loadedChunks.remove(chunkKey(cx, cz));
    }

    private static long chunkKey(int cx, int cz) { return ((long) cx << 32) ^ (cz & 0xffffffffL); }

    public Entity spawnEntity(Location loc, EntityType type, CreatureSpawnEvent.SpawnReason reason) {
        Entity e = switch (type) {
            case ZOMBIE -> new Ageable(nextEntityId++, type, loc);
            case PLAYER -> throw new IllegalArgumentException("Cannot spawn a player");
            case ITEM -> throw new IllegalArgumentException("Use dropItemNaturally");
            default -> new Mob(nextEntityId++, type, loc);
        };
        entities.add(e);
        return e;
    }

    /** Stand-in internals: the server's player joins the world. */
    public Player addPlayer(String playerName, Location loc) {
        Player p = new Player(nextEntityId++, playerName, loc);
        entities.add(p);
        return p;
    }

    public Item dropItemNaturally(Location loc, ItemStack stack) {
        Item item = new Item(nextEntityId++, loc, stack);
        entities.add(item);
        return item;
    }

    /** Stand-in internals for Entity.remove. */
    public void removeEntity(Entity e) { entities.remove(e); }

    public List<Entity> getEntities() { return new ArrayList<>(entities); }

    public <T extends Entity> Collection<T> getEntitiesByClass(Class<T> cls) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities) if (cls.isInstance(e)) out.add(cls.cast(e));
        return out;
    }

    /** Entities inside the box of half sizes dx, dy, dz around loc. */
    public Collection<Entity> getNearbyEntities(Location loc, double dx, double dy, double dz) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities) {
            Location l = e.getLocation();
            if (Math.abs(l.getX() - loc.getX()) <= dx && Math.abs(l.getY() - loc.getY()) <= dy && Math.abs(l.getZ() - loc.getZ()) <= dz) out.add(e);
        }
        return out;
    }

    public Collection<Player> getNearbyPlayers(Location loc, double radius) {
        List<Player> out = new ArrayList<>();
        for (Player p : getEntitiesByClass(Player.class)) {
            if (p.getLocation().distanceSquared(loc) <= radius * radius) out.add(p);
        }
        return out;
    }
}
