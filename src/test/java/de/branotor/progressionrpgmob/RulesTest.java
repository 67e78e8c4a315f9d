/*
 * Checks the rules below the commands by calling the plugin's services directly after setting the
 * world up through console lines: how config files are read and corrected, how a saved set is read
 * back, when and how many mobs spawn, and which marker ids parse. Files are written first and then
 * reloaded, so each check sees only the text given here.
 */
package de.branotor.progressionrpgmob;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.branotor.progressionrpgmob.config.ConfigService;
import de.branotor.progressionrpgmob.marker.SetManager;
import de.branotor.progressionrpgmob.mob.MobTagService;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.entity.Mob;
import org.junit.jupiter.api.Test;

/** Config parsing, set files, spawn limits and marker ids, which the commands and timers rest on. */
class RulesTest extends PluginTest {

    @Test
    void configSkipsBadMobsAndFillsDefaults() throws Exception {
        // Unknown mob types and marker materials drop the entry; lower-case names are accepted.
        write("mobs.yml", """
                mobs:
                  badtype: {type: NOPE, marker: RED_WOOL}
                  badmarker: {type: ZOMBIE, marker: NOPE}
                  a: {type: zombie, marker: red_wool}
                  b: {type: SKELETON, marker: BLUE_WOOL, max-per-marker: -3}
                  c: {type: SKELETON, marker: BLUE_WOOL, max-per-marker: 0}
                """);
        write("eigenschaften.yml", "a: {glowing: true}\n");
        write("mobdrop.yml", """
                mobdrops:
                  default: {coins: {min: 1, max: 1}}
                  Boss:
                    coins: {min: 9, max: -2}
                    drops:
                      - {material: BONE, min: 3}
                      - {material: ARROW, min: -2, max: 3, chance: 1.5}
                      - {material: NOPE}
                """);
        ConfigService cfg = main().cfg();
        cfg.reloadAll();
        assertEquals(List.of("a", "b", "c"), List.copyOf(cfg.mobs().keySet()));
        // A missing or negative max-per-marker is kept as null, and only mobMaxPerMarker falls
        // back to 1; an explicit 0 stays 0.
        assertNull(cfg.mob("a").maxPerMarker());
        assertNull(cfg.mob("b").maxPerMarker());
        assertEquals(0, cfg.mob("c").maxPerMarker());
        assertEquals(1, cfg.mobMaxPerMarker("a"));
        assertEquals(0, cfg.mobMaxPerMarker("c"));

        ConfigService.BoolProps p = cfg.props("a");
        assertTrue(p.glowing() && p.ai() && p.persistent());
        assertFalse(p.baby() || p.silent() || p.invulnerable() || p.canPickupItems());

        ConfigService.MobDropProfile boss = cfg.dropProfile("BOSS");
        // Profile names match without regard to case; coins min 9 and max -2 become 0 to 9, as the
        // negative bound is raised to 0 and the two are put in order.
        assertEquals(new ConfigService.IntRange(0, 9), boss.coins());
        // ARROW's min -2 is raised to 0 and its chance 1.5 lowered to 1.0; NOPE is dropped.
        assertEquals(List.of(new ConfigService.DropEntry(Material.BONE, 3, 3, 1.0), new ConfigService.DropEntry(Material.ARROW, 0, 3, 1.0)), boss.drops());
        assertEquals(new ConfigService.IntRange(1, 1), cfg.dropProfile("unknown").coins());
    }

    @Test
    void savedSetComesBackWhole() {
        // The second click on 4 64 4 makes it a skeleton marker while the oak log's axis state is
        // kept as the original block.
        run("/prpgm give tool", "place 4 64 4 OAK_LOG[axis=z]", "/prpgm edit Arena", "right 4 64 4", "right 4 64 4", "right -5 63 -7", "prpgm save arena");
        SetManager sets = main().sets();
        sets.loadAll();
        SetManager.MobSet set = sets.get("ARENA");
        assertEquals(SetManager.Status.ACTIVE, set.status);
        assertEquals(2, set.markers.size());
        SetManager.MarkerEntry e = set.markers.get(0);
        assertEquals(List.of("skeleton", "4", "64", "4", "OAK_LOG", "minecraft:oak_log[axis=z]"),
                List.of(e.mobKey, "" + e.x, "" + e.y, "" + e.z, e.originalType, e.originalBlockData));
        assertEquals(console.server.world.getUID(), set.markers.get(1).worldId);
        assertEquals(-7, set.markers.get(1).z);
        assertEquals(2, sets.markerIndex().size());
    }

    @Test
    void spawnNeedsPlayerNearAndLoadedChunk() {
        // Marker 40 63 40 is out of range of the player, so no mob spawns.
        run("/prpgm give tool", "/prpgm edit far", "right 40 63 40", "prpgm save far", "tick 40");
        assertEquals(0, mobCount());
        // The player is near now, but chunk 2 2 is unloaded, so still nothing spawns.
        run("unload 2 2", "tp 40 64 40", "tick 40");
        assertEquals(0, mobCount());
        run("load 2 2", "tick 40");
        assertEquals(1, mobCount());
    }

    @Test
    void spawnCapsPerMarkerAndPerRun() throws Exception {
        edit("config.yml", "max-spawns-per-run: 50", "max-spawns-per-run: 1");
        restart();
        // A skeleton marker (max-per-marker 2) and a zombie marker (global limit 1).
        run("/prpgm give tool", "/prpgm edit a", "right 2 63 2", "right 2 63 2", "right 6 63 6", "prpgm save a");
        int[] counts = new int[4];
        for (int i = 0; i < counts.length; i++) {
            run("tick 40");
            counts[i] = mobCount();
        }
        // With one spawn per run, each 40-tick run adds one mob until the skeleton marker has 2
        // and the zombie marker 1, so the total stops at 3.
        assertEquals("[1, 2, 3, 3]", Arrays.toString(counts));
    }

    @Test
    void homeLocationRejectsMalformedMarkerIds() {
        MobTagService tags = new MobTagService(main());
        UUID w = console.server.world.getUID();
        // Rejected in order: null, empty, too few parts, a non-number, a world part that is no id,
        // an unknown world and one part too many.
        for (String id : Arrays.asList(null, "", w + ":1:2", w + ":1:x:3", "world:1:2:3", UUID.randomUUID() + ":1:2:3", w + ":1:2:3:4")) {
            assertNull(tags.homeLocation(id, 1.0), id);
        }
        assertEquals("-9.50 64.00 3.50", tags.homeLocation(tags.makeMarkerId(w, -10, 63, 3), 1.0).toString());
    }

    private int mobCount() {
        return console.server.world.getEntitiesByClass(Mob.class).size();
    }
}
