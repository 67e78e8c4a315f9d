/*
 * Drives the plugin end to end through console lines that PluginTest hands to the test server:
 * commands, tool clicks with "right" and "left", block reads, "tick" steps, and mob moves and
 * kills. Each test gets its own temporary data folder, so the default files written at start are
 * the text that the edit calls must find. Marker tests follow one order: give the tool, open an
 * EDIT set, right-click blocks, then save so the set turns ACTIVE and later ticks spawn mobs at
 * its markers. Outputs are compared as printed text, colour codes included, so changing a message
 * breaks these tests.
 */
package de.branotor.progressionrpgmob;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.branotor.progressionapi.economy.EconomyServices;
import de.branotor.progressionrpgmob.mob.MobTagService;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Mob;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.Test;

import standin.CoinEconomy;

/** What the plugin does for its users, one test each, driven by console lines. */
class JobsTest extends PluginTest {

    /**
     * The plugin writes the five default files on the first start, and the restart must keep the
     * edited mobs.yml rather than write defaults over it.
     */
    @Test
    void startWritesDefaultsKeepsEditsAndAppliesSets() throws Exception {
        assertTrue(started.contains("ProgressionRPGMob enabled."), started);
        for (String f : List.of("config.yml", "mobs.yml", "ausruestung.yml", "eigenschaften.yml", "mobdrop.yml")) {
            assertTrue(data(f).isFile(), f);
        }
        run("/prpgm give tool", "/prpgm edit arena", "right 2 63 2");
        // The first right-click gives a marker of the first mob key, whose marker material is
        // RED_WOOL by default, so after the restart the block at 2 63 2 shows whether the reloaded
        // EDIT set uses the edited material.
        edit("mobs.yml", "RED_WOOL", "OAK_LOG");
        restart();
        assertTrue(read("mobs.yml").contains("OAK_LOG"));
        // The EDIT set is loaded from sets/ and shown with the edited marker block.
        assertEquals("block: OAK_LOG minecraft:oak_log", block(2, 63, 2));
    }

    @Test
    void helpNeedsPermission() {
        String help = run("/prpgm");
        // The help text has exactly seven lines that name the command, so adding or removing a
        // subcommand line changes this count.
        assertEquals(7, help.lines().filter(l -> l.contains("/prpgm")).count(), help);
        assertTrue(run("/prpgm foo").contains("Unbekannt. Nutze /prpgm"));
        // After deop the player lacks prpgm.admin, and the whole answer is the single refusal
        // line.
        assertEquals("§cKeine Rechte. (prpgm.admin)\n", run("deop", "/prpgm"));
    }

    @Test
    void giveToolUsesConfig() throws Exception {
        // Each edit needs the exact default text in config.yml, or it throws, so these lines also
        // pin the defaults.
        edit("config.yml", "\"&6RPG Marker Tool\"", "\"&bStab\"");
        edit("config.yml", "lore: []", "lore: [Zeile]");
        edit("config.yml", "custom-model-data: 0", "custom-model-data: 7");
        run("/prpgm reload");
        assertTrue(run("/prpgm give tool").contains("Marker-Tool gegeben."));
        ItemMeta meta = console.server.player.getInventory().getItemInMainHand().getItemMeta();
        // The "&b" in the config becomes the section-sign colour code.
        assertEquals("§bStab", meta.getDisplayName());
        assertEquals(List.of("Zeile"), meta.getLore());
        assertEquals(7, meta.getCustomModelData());
        // A line without a leading slash is run by the console, which has no inventory, so the
        // tool is refused.
        assertEquals("§cNur Spieler.\n", run("prpgm give tool"));
        assertEquals("§eNutze: /prpgm give tool\n", run("/prpgm give"));
    }

    @Test
    void editCreatesSetAndShowsMarkers() throws Exception {
        assertEquals("§eNutze: /prpgm edit <name>\n", run("/prpgm edit"));
        // The set is opened as "Arena" but saved as "arena", so set names match without regard to
        // case; the save turns the marker back into the grass block it replaced.
        run("/prpgm give tool", "/prpgm edit Arena", "right 2 63 2", "prpgm save arena");
        assertEquals("block: GRASS_BLOCK minecraft:grass_block", block(2, 63, 2));
        // Reopening an ACTIVE set for editing writes status EDIT and puts the marker wool back.
        assertTrue(run("/prpgm edit arena").contains("EDIT aktiviert: arena"));
        assertTrue(read("sets/arena.yml").contains("status: EDIT"));
        assertEquals("block: RED_WOOL minecraft:red_wool", block(2, 63, 2));
    }

    @Test
    void rightClickPlacesAndCyclesMarkers() throws Exception {
        run("/prpgm give tool");
        // Without an EDIT set the tool does nothing but warn.
        assertTrue(run("right 2 63 2").contains("Kein Edit-Set aktiv"));
        run("/prpgm edit a");
        assertTrue(run("right 2 63 2").contains("Marker gesetzt."));
        assertEquals("block: RED_WOOL minecraft:red_wool", block(2, 63, 2));
        assertTrue(read("sets/a.yml").contains("originalType: GRASS_BLOCK"));
        // A second right-click on the same marker moves to the next mob key, skeleton, whose
        // marker is BLUE_WOOL.
        assertTrue(run("right 2 63 2").contains("Marker gewechselt."));
        assertEquals("block: BLUE_WOOL minecraft:blue_wool", block(2, 63, 2));
        assertTrue(read("sets/a.yml").contains("mob: skeleton"));
        run("right 2 63 2");
        // The last mob key wraps around to the first.
        assertEquals("block: RED_WOOL minecraft:red_wool", block(2, 63, 2));

        run("/prpgm edit b");
        // A position already marked by set a cannot join set b.
        assertTrue(run("right 2 63 2").contains("gehört bereits zu einem anderen Set"));
        write("mobs.yml", "mobs: {}\n");
        run("/prpgm reload");
        // With an empty mobs map no marker can be placed, even on a free block.
        assertTrue(run("right 3 63 3").contains("mobs.yml ist ungültig/leer."));
        // A plain item of the tool's material is no tool.
        assertEquals("", run("hold BLAZE_ROD", "right 4 63 4"));
    }

    @Test
    void leftClickRemovesMarker() throws Exception {
        // The block keeps its axis state, so the removal below must restore the full block data
        // and not just the material.
        assertEquals("placed\n", run("place 4 64 4 OAK_LOG[axis=x]"));
        run("/prpgm give tool", "/prpgm edit a", "right 4 64 4");
        assertTrue(run("left 4 64 4").contains("Marker gelöscht."));
        assertEquals("block: OAK_LOG minecraft:oak_log[axis=x]", block(4, 64, 4));
        assertFalse(read("sets/a.yml").contains("x: 4"));
        // A left-click on a block that is not a marker prints nothing.
        assertEquals("", run("left 9 63 9"));
    }

    @Test
    void markersAreProtected() {
        run("/prpgm give tool", "/prpgm edit a", "right 2 63 2");
        // Both breaking and placing on a marker are cancelled, while an unmarked block breaks
        // normally.
        assertTrue(run("break 2 63 2").contains("Spawn-Marker (geschützt).\nbreak cancelled"));
        assertTrue(run("place 2 63 2 STONE").contains("Spawn-Marker (geschützt).\nplace cancelled"));
        assertEquals("broken\n", run("break 5 63 5"));
    }

    @Test
    void saveActivatesSetFromConsole() throws Exception {
        run("/prpgm give tool", "/prpgm edit arena", "right 2 63 2");
        // Saving from the console works because the console holds the admin rights.
        assertTrue(run("prpgm save arena").contains("ACTIVE: arena"));
        assertTrue(read("sets/arena.yml").contains("status: ACTIVE"));
        assertEquals("block: GRASS_BLOCK minecraft:grass_block", block(2, 63, 2));
    }

    @Test
    void activeMarkerSpawnsEquippedTaggedMob() {
        // With interval-ticks 40 in the default config, 39 ticks spawn nothing and the 40th runs
        // the first spawn pass.
        run("/prpgm give tool", "/prpgm edit arena", "right 2 63 2", "prpgm save arena", "tick 39");
        assertTrue(console.server.world.getEntitiesByClass(Mob.class).isEmpty());
        run("tick 1");
        Mob mob = onlyMob();
        assertEquals(EntityType.ZOMBIE, mob.getType());
        // The mob stands at the centre of the block above the marker: 2 + 0.5, 63 + 1, 2 + 0.5.
        assertEquals("2.50 64.00 2.50", mob.getLocation().toString());
        MobTagService tags = new MobTagService(main());
        assertEquals("arena", tags.setName(mob));
        assertEquals("zombie", tags.mobKey(mob));
        // The marker id ends in the marker's block coordinates after a world part, which
        // homeLocation parses back.
        assertTrue(tags.markerId(mob).endsWith(":2:63:2"));
        assertEquals(Material.IRON_HELMET, mob.getEquipment().getHelmet().getType());
        assertEquals(Material.IRON_SWORD, mob.getEquipment().getItemInMainHand().getType());
        // persistent: true in eigenschaften.yml
        assertFalse(mob.getRemoveWhenFarAway());
    }

    @Test
    void leashTeleportsOrRedirectsHome() throws Exception {
        // With teleport-back on, a mob moved 20 blocks away is back on its home spot within 10
        // ticks.
        edit("config.yml", "teleport-back: false", "teleport-back: true");
        restart();
        run("/prpgm give tool", "/prpgm edit arena", "right 2 63 2", "prpgm save arena", "tick 40");
        Mob mob = onlyMob();
        run("move " + mob.getEntityId() + " 20 64 20", "tick 10");
        assertEquals("2.50 64.00 2.50", mob.getLocation().toString());

        edit("config.yml", "edge-behaviour: TELEPORT", "edge-behaviour: REDIRECT");
        run("/prpgm reload", "move " + mob.getEntityId() + " 20 64 20", "tick 10");
        // REDIRECT first switches the AI off, then after a delay turns it back on and walks the
        // mob home; the mob must end within 5 blocks, as distanceSquared 25 means.
        assertFalse(mob.hasAI());
        assertEquals("20.00 64.00 20.00", mob.getLocation().toString());
        run("tick 20");
        assertTrue(mob.hasAI());
        Location home = new Location(mob.getWorld(), 2.5, 64, 2.5);
        assertTrue(mob.getLocation().distanceSquared(home) <= 25, mob.getLocation().toString());
        assertEquals(64.01, mob.getLocation().getY(), 1e-9);

        // A reload while a redirect waits, or a home marker lost before it runs, leaves the AI on.
        run("move " + mob.getEntityId() + " 20 64 20", "tick 10");
        assertFalse(mob.hasAI());
        // A reload while a redirect waits must not leave the mob without AI.
        run("/prpgm reload", "tick 40");
        assertTrue(mob.hasAI());
        run("move " + mob.getEntityId() + " 20 64 20", "tick 10");
        assertFalse(mob.hasAI());
        // "gone" cannot be parsed as a marker id, so no home location is found, and the AI must
        // still come back on.
        mob.getPersistentDataContainer().set(new NamespacedKey(main(), MobTagService.KEY_MARKER), PersistentDataType.STRING, "gone");
        run("tick 20");
        assertTrue(mob.hasAI());
    }

    @Test
    void leashCancelsTargetOutsideRadius() {
        run("/prpgm give tool", "/prpgm edit arena", "right 2 63 2", "prpgm save arena", "tick 40");
        String id = String.valueOf(onlyMob().getEntityId());
        assertEquals("target set\n", run("target " + id));
        // A mob taken outside its leash radius may not pick a target.
        assertEquals("target cancelled\n", run("move " + id + " 20 64 20", "target " + id));
        assertNull(onlyMob().getTarget());
        // The mob is near home here, but the player at 12 64 12 is out of range, so the target is
        // still cancelled.
        assertEquals("target cancelled\n", run("move " + id + " 3 64 3", "tp 12 64 12", "target " + id));
    }

    @Test
    void deathDropsCoinsAndConfiguredItems() throws Exception {
        // Coins of 4 to 4 give one coin worth 4; BONE with only min 2 drops exactly 2.
        write("mobdrop.yml", "mobdrops:\n  default:\n    coins: {min: 4, max: 4}\n    drops:\n      - {material: BONE, min: 2}\n");
        run("/prpgm reload", "/prpgm give tool", "/prpgm edit arena", "right 2 63 2", "prpgm save arena", "tick 40");
        assertEquals("dropped: [GOLD_NUGGET x1 name=Coin 4, BONE x2]\n", run("kill " + onlyMob().getEntityId()));

        Mob plain = (Mob) console.server.world.spawnEntity(new Location(console.server.world, 9, 64, 9), EntityType.ZOMBIE, CreatureSpawnEvent.SpawnReason.CUSTOM);
        // A zombie not spawned from a marker keeps its vanilla drops untouched.
        assertEquals("dropped: [ROTTEN_FLESH x1]\n", run("kill " + plain.getEntityId()));

        // Without an economy, coins are skipped and the items still drop; the warning shows on the
        // first kill only, and the finally block registers the economy again because it is static
        // and shared with later tests.
        EconomyServices.register(null);
        try {
            run("tick 40");
            String first = run("kill " + onlyMob().getEntityId());
            run("tick 40");
            String second = run("kill " + onlyMob().getEntityId());
            assertTrue(first.contains("EconomyApi not found") && first.endsWith("dropped: [BONE x2]\n"), first);
            assertEquals("dropped: [BONE x2]\n", second);
        } finally {
            EconomyServices.register(new CoinEconomy());
        }
    }

    @Test
    void chunkLoadAppliesSetStatus() {
        // Block -20 lies in chunk -2, since floor(-20 / 16) is -2; the chunk is unloaded at save
        // time, so the marker stays wool until the chunk loads.
        run("/prpgm give tool", "/prpgm edit arena", "right -20 63 -20", "unload -2 -2", "prpgm save arena");
        assertEquals("block: RED_WOOL minecraft:red_wool", block(-20, 63, -20));
        run("load -2 -2");
        assertEquals("block: GRASS_BLOCK minecraft:grass_block", block(-20, 63, -20));
        // The load event applies whatever status the set has then, here EDIT again, so the wool
        // returns.
        run("unload -2 -2", "/prpgm edit arena", "load -2 -2");
        assertEquals("block: RED_WOOL minecraft:red_wool", block(-20, 63, -20));
    }

    @Test
    void listShowsStatusAndMarkerCount() {
        run("/prpgm give tool", "/prpgm edit a", "right 2 63 2", "prpgm save a", "/prpgm edit b");
        String list = run("/prpgm list");
        assertTrue(list.startsWith("§6Sets:\n"), list);
        // Each list line shows the set name, its status and its marker count.
        assertTrue(list.contains("§e- a§7 [ACTIVE] §8(1 Marker)"), list);
        assertTrue(list.contains("§e- b§7 [EDIT] §8(0 Marker)"), list);
    }

    @Test
    void removeDeletesSetMobsAndMarkers() {
        // The marker at 40 63 40 lies in the unloaded chunk 2 2 and stays wool after the save; the
        // only mob comes from the marker at 2 63 2.
        run("/prpgm give tool", "/prpgm edit arena", "right 2 63 2", "right 40 63 40", "unload 2 2", "prpgm save arena", "tick 40");
        assertEquals("block: RED_WOOL minecraft:red_wool", block(40, 63, 40));
        // "remuve" is accepted beside "remove", as the tab completion list shows.
        assertTrue(run("/prpgm arena remuve").contains("Set gelöscht: arena§7 (Mobs entfernt: 1)"));
        assertTrue(console.server.world.getEntitiesByClass(Mob.class).isEmpty());
        assertEquals("block: GRASS_BLOCK minecraft:grass_block", block(40, 63, 40));
        assertFalse(data("sets/arena.yml").exists());
        // Removing the set being edited leaves no EDIT set.
        assertTrue(run("right 3 63 3").contains("Kein Edit-Set aktiv"));
        assertTrue(run("/prpgm remove nope").contains("Set nicht gefunden: nope"));
    }

    @Test
    void reloadAppliesNewFilesAndIntervals() throws Exception {
        run("/prpgm give tool", "/prpgm edit arena", "right 2 63 2", "prpgm save arena");
        // After the reload the spawn pass waits 100 ticks, and the new mob type and a set file
        // written by hand are picked up.
        edit("config.yml", "interval-ticks: 40", "interval-ticks: 100");
        edit("mobs.yml", "type: ZOMBIE", "type: SKELETON");
        write("sets/extra.yml", "status: EDIT\nmarkers: []\n");
        assertTrue(run("/prpgm reload").contains("Reload OK"));
        assertTrue(run("/prpgm list").contains("extra"));
        run("tick 99");
        assertTrue(console.server.world.getEntitiesByClass(Mob.class).isEmpty());
        run("tick 1");
        assertEquals(EntityType.SKELETON, onlyMob().getType());
    }

    @Test
    void tabCompletesForAdminsOnly() {
        run("/prpgm edit arena", "/prpgm edit boss");
        assertEquals("[remove, remuve, reload]\n", run("tab prpgm re"));
        assertEquals("[arena]\n", run("tab prpgm save a"));
        assertEquals("[tool]\n", run("tab prpgm give "));
        // A player without admin rights gets no completions at all.
        assertEquals("[]\n", run("deop", "tab prpgm "));
    }

    @Test
    void stopRestoresMarkers() {
        run("/prpgm give tool", "/prpgm edit arena", "right 2 63 2");
        // Stopping restores every marker to its original block before the server ends.
        assertTrue(run("stop").contains("ProgressionRPGMob disabled."));
        assertEquals("block: GRASS_BLOCK minecraft:grass_block", block(2, 63, 2));
        assertTrue(console.server.isStopped());
    }
}
