/*
 * Keeps named sets of spawn markers, stores each set as a YAML file in the plugin's sets folder,
 * and swaps marker blocks in the world according to each set's status. It holds three in-memory
 * maps: sets by normalized name, marker references by block position, and references grouped by
 * world and chunk. Every marker add and remove goes through putIndex and removeIndex so that the
 * two index maps stay in step. EDIT sets show each entry's configured marker block and ACTIVE sets
 * show the stored original block. Loaded chunks are changed directly, and other chunks are brought
 * in line by applyChunkState when they load.
 */
package de.branotor.progressionrpgmob.marker;

import de.branotor.progressionrpgmob.Main;
import de.branotor.progressionrpgmob.config.ConfigService;
import de.branotor.progressionrpgmob.util.LocationKey;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public final class SetManager {

    /**
     * A new set starts in EDIT; ACTIVE sets keep their markers hidden behind the original blocks.
     */
    public enum Status { EDIT, ACTIVE }

    /**
     * One marker: the chosen mob key, its world and block position, and the material name and
     * block data string of the block it replaced, which are used to restore that block.
     */
    public static final class MarkerEntry {
        public String mobKey;
        public UUID worldId;
        public int x,y,z;
        public String originalType;
        public String originalBlockData;
    }

    public static final class MobSet {
        public final String name;
        public Status status = Status.EDIT;
        public final List<MarkerEntry> markers = new ArrayList<>();
        public MobSet(String name){ this.name = name; }
    }

    /**
     * Pairs an entry with the name of the set that owns it, so a position lookup also tells which
     * set the marker belongs to.
     */
    public static final class MarkerRef {
        public final String setName;
        public final MarkerEntry entry;
        public MarkerRef(String setName, MarkerEntry entry){
            this.setName = setName; this.entry = entry;
        }
    }

    private final Main plugin;
    private final ConfigService cfg;
    private final File setsDir;

    private final Map<String, MobSet> sets = new HashMap<>();
    /**
     * At most one reference per block position across all sets; a later put replaces an earlier
     * one.
     */
    private final Map<LocationKey, MarkerRef> index = new HashMap<>();
    /**
     * World UUID, then chunk key, mapped to the markers in that chunk, so a loading chunk finds
     * its markers without scanning every set.
     */
    private final Map<UUID, Map<Long, List<MarkerRef>>> chunkIndex = new HashMap<>();

    /**
     * Player UUID mapped to the normalized name of the set that player is editing; these entries
     * are never written to disk.
     */
    private final Map<UUID, String> currentEditSet = new ConcurrentHashMap<>();

    public SetManager(Main plugin, ConfigService cfg){
        this.plugin = plugin;
        this.cfg = cfg;
        this.setsDir = new File(plugin.getDataFolder(), "sets");
        if(!setsDir.exists()) setsDir.mkdirs();
    }

    /* -------------------- Load / Persist -------------------- */

    public void loadAll(){
        // Clearing first makes this a full reload, so sets and markers that are gone from disk do
        // not linger in memory.
        sets.clear(); index.clear(); chunkIndex.clear();

        File[] files = setsDir.listFiles((dir,name)-> name.toLowerCase(Locale.ROOT).endsWith(".yml"));
        if(files == null) return;

        for(File f : files){
            // Drops the four-character .yml suffix. The filter ignores case, so Cave.YML loads as
            // set cave after normalizing.
            String rawName = f.getName().substring(0, f.getName().length()-4);
            String setName = normalize(rawName);

            YamlConfiguration y = YamlConfiguration.loadConfiguration(f);
            MobSet set = new MobSet(setName);

            String st = y.getString("status", "EDIT");
            // A missing or unknown status falls back to EDIT.
            try { set.status = Status.valueOf(st.toUpperCase(Locale.ROOT)); } catch(Exception ex){ set.status = Status.EDIT; }

        var list = y.getMapList("markers");
        for(Map<?,?> m : list){
            MarkerEntry e = new MarkerEntry();
            e.mobKey = Objects.toString(m.get("mob"), "");
            String worldStr = Objects.toString(m.get("world"), "");
            // Entries without a world are left out of the set, so the next save does not write
            // them back.
            if(worldStr.isBlank()) continue;
            e.worldId = UUID.fromString(worldStr);
            e.x = intVal(m.get("x"), 0);
            e.y = intVal(m.get("y"), 0);
            e.z = intVal(m.get("z"), 0);
            // A missing type defaults to STONE and missing block data to an empty string, which
            // restoreOriginal treats as nothing to apply.
            e.originalType = Objects.toString(m.get("originalType"), "STONE");
            e.originalBlockData = Objects.toString(m.get("originalBlockData"), "");
            set.markers.add(e);
            MarkerRef ref = new MarkerRef(setName, e);
            putIndex(ref);
        }

            sets.put(setName, set);
        }
    }

    /**
     * Accepts YAML numbers or numeric strings; anything else, including a missing value, gives the
     * default. For example "12" gives 12 and null gives def.
     */
    private int intVal(Object o, int def){
        if(o instanceof Number n) return n.intValue();
        try { return Integer.parseInt(String.valueOf(o)); } catch(Exception ignored){}
        return def;
    }

    private void putIndex(MarkerRef ref){
        LocationKey lk = new LocationKey(ref.entry.worldId, ref.entry.x, ref.entry.y, ref.entry.z);
        index.put(lk, ref);

        // The arithmetic shift turns block coordinates into chunk coordinates, rounding toward
        // negative infinity: x = 17 gives 1, and x = -1 gives -1.
        long ck = chunkKey(ref.entry.x >> 4, ref.entry.z >> 4);
        chunkIndex
                .computeIfAbsent(ref.entry.worldId, k -> new HashMap<>())
                .computeIfAbsent(ck, k -> new ArrayList<>())
                .add(ref);
    }

    private void removeIndex(MarkerRef ref){
        LocationKey lk = new LocationKey(ref.entry.worldId, ref.entry.x, ref.entry.y, ref.entry.z);
        index.remove(lk);
        Map<Long, List<MarkerRef>> m = chunkIndex.get(ref.entry.worldId);
        if(m == null) return;

        long ck = chunkKey(ref.entry.x >> 4, ref.entry.z >> 4);
        List<MarkerRef> list = m.get(ck);
        if(list != null){
            // Matches on entry identity, so other markers in the same chunk stay listed.
            list.removeIf(r -> r.entry == ref.entry);
            // Empty lists and world maps are pruned, so applyChunkState returns early for chunks
            // that no longer hold markers.
            if(list.isEmpty()) m.remove(ck);
        }
        if(m.isEmpty()) chunkIndex.remove(ref.entry.worldId);
    }

    /**
     * Puts chunk x in the high 32 bits and chunk z in the low 32. Masking z stops a negative value
     * from filling the high bits, so (1, -1) gives 0x1FFFFFFFF.
     */
    private long chunkKey(int cx, int cz){
        return (((long) cx) << 32) ^ (cz & 0xffffffffL);
    }

    /**
     * Rewrites the whole file from memory under the set's normalized name. An I/O error is logged,
     * not thrown, so callers carry on.
     */
    public void saveSet(MobSet set){
        File f = new File(setsDir, set.name + ".yml");
        YamlConfiguration y = new YamlConfiguration();
        y.set("status", set.status.name());

        List<Map<String,Object>> out = new ArrayList<>();
        for(MarkerEntry e : set.markers){
            Map<String,Object> m = new LinkedHashMap<>();
            m.put("mob", e.mobKey);
            m.put("world", e.worldId.toString());
            m.put("x", e.x);
            m.put("y", e.y);
            m.put("z", e.z);
            m.put("originalType", e.originalType);
            m.put("originalBlockData", e.originalBlockData == null ? "" : e.originalBlockData);
            out.add(m);
        }
        y.set("markers", out);

        try { y.save(f); } catch(IOException ex){
            plugin.getLogger().severe("Failed to save set '" + set.name + "': " + ex.getMessage());
        }
    }

    /* -------------------- World / State apply -------------------- */

    public void applyWorldStateFromSetStatus(){
        // 1) Reset: alle aktuellen Marker entfernen
        hideAllMarkersInWorld();

        // 2) Nur EDIT-Sets anzeigen
        for (MobSet set : sets.values()){
            if (set.status == Status.EDIT) showMarkersInWorld(set);
        }
    }

    /** Stellt für alle Marker aller Sets in geladenen Chunks den Originalblock wieder her. */
    public void hideAllMarkersInWorld(){
        for (MobSet set : sets.values()){
            hideMarkersInWorld(set);
        }
    }

    /**
     * Runs for each chunk load. Every marker indexed in that chunk gets its mob's marker block if
     * its set is in EDIT, otherwise its original block back. This lets chunks that were unloaded
     * during a status change catch up.
     */
    public void applyChunkState(Chunk chunk){
        UUID wid = chunk.getWorld().getUID();
        Map<Long, List<MarkerRef>> m = chunkIndex.get(wid);
        if(m == null) return;

        long ck = chunkKey(chunk.getX(), chunk.getZ());
        List<MarkerRef> refs = m.get(ck);
        if(refs == null || refs.isEmpty()) return;

        World w = chunk.getWorld();

        for(MarkerRef ref : refs){
            // A reference whose set no longer exists is skipped.
            MobSet set = sets.get(ref.setName);
            if(set == null) continue;

            Block b = w.getBlockAt(ref.entry.x, ref.entry.y, ref.entry.z);

            if(set.status == Status.EDIT){
                ConfigService.MobDef def = cfg.mob(ref.entry.mobKey);
                // A mob key without a definition leaves the block as it is. The false flag skips
                // physics, so neighbouring blocks are not updated by the swap.
                if(def != null) b.setType(def.marker(), false);
            } else {
                restoreOriginal(b, ref.entry);
            }
        }
    }

    /* -------------------- Public getters -------------------- */

    public MobSet getOrCreate(String name){
        // A set created here starts in EDIT and is written to disk only when saveSet runs.
        String n = normalize(name);
        return sets.computeIfAbsent(n, MobSet::new);
    }

    public MobSet get(String name){
        return sets.get(normalize(name));
    }

    public Collection<MobSet> allSets(){
        // Read-only view, so callers cannot add or remove sets through it.
        return Collections.unmodifiableCollection(sets.values());
    }

    public Map<LocationKey, MarkerRef> markerIndex(){
        // Read-only view of the live index; the protection listener uses it to test positions.
        return Collections.unmodifiableMap(index);
    }

    /* -------------------- Edit workflow -------------------- */

    public void setCurrentEditSet(Player p, String setName){
        currentEditSet.put(p.getUniqueId(), normalize(setName));
    }

    public String getCurrentEditSet(Player p){
        return currentEditSet.get(p.getUniqueId());
    }

    /**
     * Creates the set if needed, returns it to EDIT, saves it, makes it the player's edit set, and
     * shows its markers in loaded chunks.
     */
    public void editSet(Player p, String name){
        MobSet s = getOrCreate(name);
        s.status = Status.EDIT;
        saveSet(s);

        setCurrentEditSet(p, s.name);
        showMarkersInWorld(s);
    }

    /**
     * Also creates the set when the name is unknown, then saves it as ACTIVE and puts the original
     * blocks back in loaded chunks.
     */
    public void saveSetActive(String name){
        MobSet s = getOrCreate(name);
        s.status = Status.ACTIVE;
        saveSet(s);

        hideMarkersInWorld(s);
    }

    /**
     * Returns false for unknown names. Each marker's chunk is loaded first, so the original block
     * is restored even far from players. Markers whose world is not loaded are skipped.
     */
    public boolean deleteSet(String name){
        String n = normalize(name);
        MobSet set = sets.get(n);
        if(set == null) return false;

        for(MarkerEntry e : set.markers){
            World w = Bukkit.getWorld(e.worldId);
            if(w == null) continue;

            int cx = e.x >> 4, cz = e.z >> 4;
            w.getChunkAt(cx, cz).load();

            Block b = w.getBlockAt(e.x, e.y, e.z);
            restoreOriginal(b, e);

            LocationKey lk = new LocationKey(e.worldId, e.x, e.y, e.z);
            MarkerRef ref = index.get(lk);
            if(ref != null) removeIndex(ref);
        }

        File f = new File(setsDir, n + ".yml");
        if(f.exists()){
            if(!f.delete()) plugin.getLogger().warning("Could not delete set file: " + f.getName());
        }

        sets.remove(n);
        // Players who were editing this set lose it, so their tool clicks then report NO_EDIT_SET.
        currentEditSet.entrySet().removeIf(en -> en.getValue().equals(n));
        return true;
    }

    /* -------------------- Tool actions -------------------- */

    public enum MarkerActionResult { NO_EDIT_SET, SET_NOT_IN_EDIT, INVALID_MOB_CONFIG, BLOCK_RESERVED_OTHER_SET, CREATED, CYCLED, REMOVED, NOT_A_MARKER }

    /**
     * A position owned by another set is refused. A position in the player's set cycles to the
     * next mob, and an empty position becomes a new marker for the first mob. Each change is saved
     * at once.
     */
    public MarkerActionResult placeOrCycleMarker(Player p, Block clicked){
        String setName = getCurrentEditSet(p);
        if(setName == null) return MarkerActionResult.NO_EDIT_SET;

        MobSet set = get(setName);
        if(set == null) return MarkerActionResult.NO_EDIT_SET;
        if(set.status != Status.EDIT) return MarkerActionResult.SET_NOT_IN_EDIT;

        World w = clicked.getWorld();
        LocationKey lk = LocationKey.of(w, clicked.getX(), clicked.getY(), clicked.getZ());

        MarkerRef existingRef = index.get(lk);

        // Block gehört anderem Set -> nicht anfassen
        if(existingRef != null && !existingRef.setName.equals(set.name)){
            return MarkerActionResult.BLOCK_RESERVED_OTHER_SET;
        }

        if(existingRef != null){
            // cycle (nur im Set des Spielers)
            MarkerEntry e = existingRef.entry;
            String next = nextMobKey(e.mobKey);
            if(next == null) return MarkerActionResult.INVALID_MOB_CONFIG;

            e.mobKey = next;
            ConfigService.MobDef def = cfg.mob(e.mobKey);
            if(def == null) return MarkerActionResult.INVALID_MOB_CONFIG;

            clicked.setType(def.marker(), false);
            saveSet(set);
            return MarkerActionResult.CYCLED;

        } else {
            // create
            String firstKey = firstMobKey();
            if(firstKey == null) return MarkerActionResult.INVALID_MOB_CONFIG;

            ConfigService.MobDef def = cfg.mob(firstKey);
            if(def == null) return MarkerActionResult.INVALID_MOB_CONFIG;

            MarkerEntry e = new MarkerEntry();
            e.mobKey = firstKey;
            e.worldId = w.getUID();
            e.x = clicked.getX(); e.y = clicked.getY(); e.z = clicked.getZ();
            // The block's type and full data are recorded before it is overwritten, so removal and
            // ACTIVE status can put it back.
            e.originalType = clicked.getType().name();
            BlockData bd = clicked.getBlockData();
            e.originalBlockData = bd == null ? "" : bd.getAsString();

            set.markers.add(e);

            MarkerRef ref = new MarkerRef(set.name, e);
            putIndex(ref);

            clicked.setType(def.marker(), false);
            saveSet(set);
            return MarkerActionResult.CREATED;
        }
    }

    /**
     * Restores the original block, then drops the entry from the set and from both indexes, and
     * saves the set.
     */
    public MarkerActionResult removeMarker(Player p, Block clicked){
        String setName = getCurrentEditSet(p);
        if(setName == null) return MarkerActionResult.NO_EDIT_SET;

        MobSet set = get(setName);
        if(set == null) return MarkerActionResult.NO_EDIT_SET;
        if(set.status != Status.EDIT) return MarkerActionResult.SET_NOT_IN_EDIT;

        World w = clicked.getWorld();
        LocationKey lk = LocationKey.of(w, clicked.getX(), clicked.getY(), clicked.getZ());

        MarkerRef ref = index.get(lk);
        if(ref == null) return MarkerActionResult.NOT_A_MARKER;
        if(!ref.setName.equals(set.name)) return MarkerActionResult.BLOCK_RESERVED_OTHER_SET;

        restoreOriginal(clicked, ref.entry);
        set.markers.remove(ref.entry);
        removeIndex(ref);
        saveSet(set);
        return MarkerActionResult.REMOVED;
    }

    /**
     * Returns the first key in the configured order that has a definition. If no key in the order
     * has one, it returns the first key of the mob map, or null when there are no mobs.
     */
    private String firstMobKey(){
        for(String k : cfg.mobOrder()){
            if(cfg.mob(k) != null) return k;
        }
        for(String k : cfg.mobs().keySet()){
            return k;
        }
        return null;
    }

    /**
     * Steps forward through the order with wrap-around and skips keys without a definition. With
     * order [a, b, c] and current c, i = 1 gives index (2 + 1) % 3 = 0, so the result is a. A
     * current key missing from the order restarts at the first mob.
     */
    private String nextMobKey(String current){
        List<String> order = cfg.mobOrder();
        if(order == null || order.isEmpty()) return null;

        int idx = order.indexOf(current);
        if(idx < 0) return firstMobKey();

        for(int i=1;i<=order.size();i++){
            String k = order.get((idx + i) % order.size());
            if(cfg.mob(k) != null) return k;
        }
        return null;
    }

    /* -------------------- Block apply/restore -------------------- */

    public void showMarkersInWorld(MobSet set){
        for(MarkerEntry e : set.markers){
            World w = Bukkit.getWorld(e.worldId);
            if(w == null) continue;
            // Unloaded chunks are skipped here; applyChunkState sets their blocks when they load.
            if(!w.isChunkLoaded(e.x >> 4, e.z >> 4)) continue;

            Block b = w.getBlockAt(e.x, e.y, e.z);

            ConfigService.MobDef def = cfg.mob(e.mobKey);
            if(def == null) continue;

            b.setType(def.marker(), false);
        }
    }

    public void hideMarkersInWorld(MobSet set){
        for(MarkerEntry e : set.markers){
            World w = Bukkit.getWorld(e.worldId);
            if(w == null) continue;
            if(!w.isChunkLoaded(e.x >> 4, e.z >> 4)) continue;

            Block b = w.getBlockAt(e.x, e.y, e.z);
            restoreOriginal(b, e);
        }
    }

    /**
     * Sets the stored material, falling back to STONE when the name is unknown, then applies the
     * stored block data string. If that string fails to parse, the plain material stays.
     */
    private void restoreOriginal(Block b, MarkerEntry e){
        Material mat;
        try { mat = Material.valueOf(e.originalType.toUpperCase(Locale.ROOT)); }
        catch(Exception ex){ mat = Material.STONE; }
        b.setType(mat, false);

        String bdStr = e.originalBlockData;
        if(bdStr != null && !bdStr.isBlank()){
            try {
                BlockData bd = Bukkit.createBlockData(bdStr);
                b.setBlockData(bd, false);
            } catch(Exception ignored){}
        }
    }

    private String normalize(String name){
        // Trims and lower-cases with the root locale, so " Cave " becomes "cave" whatever the
        // system locale is.
        return name.trim().toLowerCase(Locale.ROOT);
    }
}
