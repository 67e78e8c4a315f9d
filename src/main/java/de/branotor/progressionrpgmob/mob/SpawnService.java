/*
 * Runs a repeating spawn pass that places configured mobs at the markers of active sets and tags
 * them so the other services recognise them. A marker is skipped when its world or chunk isn't
 * loaded, no player is near enough, its mob key has no definition, or enough matching mobs already
 * stand nearby. Each spawned living entity is tagged, then given its configured properties and
 * equipment. The spawn counter is shared across all sets, so a pass ends as soon as the per-run
 * cap is reached.
 */
package de.branotor.progressionrpgmob.mob;

import de.branotor.progressionrpgmob.Main;
import de.branotor.progressionrpgmob.config.ConfigService;
import de.branotor.progressionrpgmob.marker.SetManager;

import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Ageable;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;

public final class SpawnService {
    private final Main plugin;
    private final ConfigService cfg;
    private final SetManager sets;
    private final MobTagService tags;

    private BukkitRunnable task;

    public SpawnService(Main plugin, ConfigService cfg, SetManager sets, MobTagService tags) {
        this.plugin = plugin;
        this.cfg = cfg;
        this.sets = sets;
        this.tags = tags;
    }

    public void start() {
        stop();
        // The interval is floored at 10 ticks even if the config asks for less, and stopping first
        // keeps a single timer running.
        int interval = Math.max(10, cfg.spawnIntervalTicks());
        task = new BukkitRunnable() {
            @Override
            public void run() {
                tickSpawn();
            }
        };
        task.runTaskTimer(plugin, interval, interval);
    }

    public void stop() {
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    /**
     * Entfernt die Plugin-Mobs eines Sets.
     */
    public int removeMobsForSet(String setName) {
        if (setName == null) return 0;
        // Lower-casing matches how tag() stores set names. Only tagged living entities in loaded
        // worlds are removed, and the method returns how many it removed.
        String n = setName.toLowerCase(Locale.ROOT);
        int removed = 0;
        for (World w : Bukkit.getWorlds()) {
            for (LivingEntity le : w.getEntitiesByClass(LivingEntity.class)) {
                if (!tags.isTagged(le)) continue;
                String s = tags.setName(le);
                if (s != null && s.equals(n)) {
                    le.remove();
                    removed++;
                }
            }
        }
        return removed;
    }

    private void tickSpawn() {
        int spawned = 0;
        int maxPerRun = Math.max(1, cfg.spawnMaxPerRun());

        for (SetManager.MobSet set : sets.allSets()) {
            if (set.status != SetManager.Status.ACTIVE) continue;

            for (SetManager.MarkerEntry m : set.markers) {
                // The cap is checked before each marker, so with a cap of 3 and five eligible
                // markers the pass returns after the third spawn, and the rest wait for the next
                // run.
                if (spawned >= maxPerRun) return;

                World w = Bukkit.getWorld(m.worldId);
                if (w == null) continue;

                // nur wenn Chunk geladen
                if (!w.isChunkLoaded(m.x >> 4, m.z >> 4)) continue;

                Location loc = new Location(w, m.x + 0.5, m.y + cfg.spawnYOffset(), m.z + 0.5);
                if (cfg.spawnOnlyWhenPlayerNearby()) {
                    double r = cfg.spawnRequirePlayerWithin();
                    if (w.getNearbyPlayers(loc, r).isEmpty()) continue;
                }

                ConfigService.MobDef def = cfg.mob(m.mobKey);
                if (def == null) continue;

                // Max pro Marker (Plugin-Mobs in Nähe + gleicher Marker)
                int maxPerMarker = cfg.mobMaxPerMarker(m.mobKey);
                // A negative limit disables the per-marker cap. Otherwise the count covers only
                // tagged mobs within the check radius that carry this exact marker id and the same
                // mob key.
                if (maxPerMarker >= 0) {
                    double checkR = cfg.spawnCheckRadius();
                    String markerId = tags.makeMarkerId(m.worldId, m.x, m.y, m.z);
                    int count = countPluginMobsNear(w, loc, markerId, m.mobKey, checkR);
                    if (count >= maxPerMarker) continue;
                }

                Entity spawnedEnt = w.spawnEntity(loc, def.type(), CreatureSpawnEvent.SpawnReason.CUSTOM);
                if (spawnedEnt instanceof LivingEntity le) {
                    tags.tag(le, set.name, m.mobKey, m.worldId, m.x, m.y, m.z);

                    applyProps(m.mobKey, le);
                    applyEquipment(m.mobKey, le);
                }

                // The counter rises for every spawn that reaches this point, including one whose
                // entity is not living and so was left untagged.
                spawned++;
            }
        }
    }

    private int countPluginMobsNear(World w, Location loc, String markerId, String mobKey, double radius) {
        int count = 0;
        // Searches a box reaching radius blocks from the marker on each axis, not a sphere, and
        // compares mob keys without regard to case.
        for (Entity ent : w.getNearbyEntities(loc, radius, radius, radius)) {
            if (!(ent instanceof LivingEntity le)) continue;
            if (!tags.isTagged(le)) continue;
            String mid = tags.markerId(le);
            if (mid == null || !mid.equals(markerId)) continue;
            String mk = tags.mobKey(le);
            if (mk == null || !mk.equalsIgnoreCase(mobKey)) continue;
            count++;
        }
        return count;
    }

    /**
     * A slot is replaced only when the equipment definition names an item for it; the other slots
     * keep the entity's default gear.
     */
    private void applyEquipment(String mobKey, LivingEntity le) {
        ConfigService.EquipDef ed = cfg.equip(mobKey);
        if (ed == null) return;

        EntityEquipment eq = le.getEquipment();
        if (eq == null) return;

        if (ed.helmet() != null) eq.setHelmet(new ItemStack(ed.helmet()));
        if (ed.chestplate() != null) eq.setChestplate(new ItemStack(ed.chestplate()));
        if (ed.leggings() != null) eq.setLeggings(new ItemStack(ed.leggings()));
        if (ed.boots() != null) eq.setBoots(new ItemStack(ed.boots()));
        if (ed.weapon() != null) eq.setItemInMainHand(new ItemStack(ed.weapon()));
        if (ed.offhand() != null) eq.setItemInOffHand(new ItemStack(ed.offhand()));
    }

    /**
     * Persistent mobs are exempted from far-away despawning, and the baby or adult flag applies
     * only to Ageable entities.
     */
    private void applyProps(String mobKey, LivingEntity le) {
        ConfigService.BoolProps p = cfg.props(mobKey);
        if (p == null) return;

        if (le instanceof Ageable a) {
            if (p.baby()) a.setBaby();
            else a.setAdult();
        }

        le.setGlowing(p.glowing());
        le.setSilent(p.silent());
        le.setAI(p.ai());
        le.setInvulnerable(p.invulnerable());
        le.setRemoveWhenFarAway(!p.persistent());

        if (le instanceof Mob mob) {
            mob.setCanPickupItems(p.canPickupItems());
        }
    }
}
