/*
 * Stops players from breaking or placing a block at any position in the set manager's marker
 * index, so the markers of every set stay intact, whether the set is in EDIT or ACTIVE status.
 */
package de.branotor.progressionrpgmob.marker;

import de.branotor.progressionrpgmob.util.LocationKey;

import org.bukkit.ChatColor;
import org.bukkit.World;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;

public final class BlockProtectionListener implements Listener {

    private final SetManager sets;

    public BlockProtectionListener(SetManager sets){
        this.sets = sets;
    }

    /**
     * Runs at HIGHEST and skips events that are already cancelled, so it only acts on breaks that
     * other handlers still allow. The key is built from the block's world and integer coordinates,
     * the same form the index is filled with.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onBreak(BlockBreakEvent e){
        World w = e.getBlock().getWorld();
        LocationKey lk = LocationKey.of(w, e.getBlock().getX(), e.getBlock().getY(), e.getBlock().getZ());
        if(sets.markerIndex().containsKey(lk)){
            e.setCancelled(true);
            e.getPlayer().sendMessage(ChatColor.RED + "Dieser Block ist ein Spawn-Marker (geschützt).");
        }
    }

    /**
     * For placement the event block is the position being filled, so placing a block into a
     * marker's cell is refused as well.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onPlace(BlockPlaceEvent e){
        World w = e.getBlock().getWorld();
        LocationKey lk = LocationKey.of(w, e.getBlock().getX(), e.getBlock().getY(), e.getBlock().getZ());
        if(sets.markerIndex().containsKey(lk)){
            e.setCancelled(true);
            e.getPlayer().sendMessage(ChatColor.RED + "Hier ist ein Spawn-Marker (geschützt).");
        }
    }
}
