/*
 * Stores and reads the plugin's identity tags on entities through the persistent data container: a
 * marker id naming the spawn block, a set name and a mob key. The marker id doubles as the mob's
 * home, which homeLocation decodes back into a world location for the leash logic.
 */
package de.branotor.progressionrpgmob.mob;

import java.util.Locale;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;

public final class MobTagService {
    public static final String KEY_MARKER = "prpgm_marker";
    public static final String KEY_SET = "prpgm_set";
    public static final String KEY_MOBKEY = "prpgm_mobkey";

    private final NamespacedKey markerKey;
    private final NamespacedKey setKey;
    private final NamespacedKey mobKey;

    public MobTagService(Plugin plugin) {
        this.markerKey = new NamespacedKey(plugin, KEY_MARKER);
        this.setKey = new NamespacedKey(plugin, KEY_SET);
        this.mobKey = new NamespacedKey(plugin, KEY_MOBKEY);
    }

    /**
     * Produces worldUUID:x:y:z. UUID text contains hyphens but no colons, so homeLocation can
     * split it back into exactly four parts.
     */
    public String makeMarkerId(UUID worldId, int x, int y, int z) {
        return worldId + ":" + x + ":" + y + ":" + z;
    }

    public void tag(LivingEntity e, String setName, String mobKey, UUID worldId, int x, int y, int z) {
        PersistentDataContainer pdc = e.getPersistentDataContainer();
        pdc.set(markerKey, PersistentDataType.STRING, makeMarkerId(worldId, x, y, z));
        // Set name and mob key are stored in lower case, so a lookup such as removal by set name
        // must lowercase its input to match.
        pdc.set(setKey, PersistentDataType.STRING, setName.toLowerCase(Locale.ROOT));
        pdc.set(this.mobKey, PersistentDataType.STRING, mobKey.toLowerCase(Locale.ROOT));
    }

    /**
     * Only the marker key is checked, so an entity counts as tagged even when its set or mob key
     * entries are absent.
     */
    public boolean isTagged(Entity e) {
        if (e == null) return false;
        PersistentDataContainer pdc = e.getPersistentDataContainer();
        return pdc.has(markerKey, PersistentDataType.STRING);
    }

    public String markerId(Entity e) {
        return e.getPersistentDataContainer().get(markerKey, PersistentDataType.STRING);
    }

    public String setName(Entity e) {
        return e.getPersistentDataContainer().get(setKey, PersistentDataType.STRING);
    }

    public String mobKey(Entity e) {
        return e.getPersistentDataContainer().get(mobKey, PersistentDataType.STRING);
    }

    /**
     * Rekonstruiert die "Home"-Location aus der MarkerId.
     */
    public Location homeLocation(String markerId, double yOffset) {
        // Returns null for a blank id, a wrong part count, an unparsable UUID or number, or a
        // world that isn't loaded. For coordinates 10, 64, -3 and yOffset 1.0 the result is (10.5,
        // 65.0, -2.5): the block centre, with the offset added to Y.
        if (markerId == null || markerId.isBlank()) return null;
        String[] parts = markerId.split(":");
        if (parts.length != 4) return null;
        try {
            UUID wid = UUID.fromString(parts[0]);
            int x = Integer.parseInt(parts[1]);
            int y = Integer.parseInt(parts[2]);
            int z = Integer.parseInt(parts[3]);
            World w = Bukkit.getWorld(wid);
            if (w == null) return null;
            return new Location(w, x + 0.5, y + yOffset, z + 0.5);
        } catch (Exception ignored) {
            return null;
        }
    }
}
