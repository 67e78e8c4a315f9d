/*
 * Re-applies marker state each time a chunk loads: the set manager turns every indexed marker in
 * that chunk into its marker block or back into its original block, depending on the set's status.
 */
package de.branotor.progressionrpgmob.marker;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.world.ChunkLoadEvent;

public final class ChunkStateListener implements Listener {

    private final SetManager sets;

    public ChunkStateListener(SetManager sets){
        this.sets = sets;
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onChunkLoad(ChunkLoadEvent e){
        sets.applyChunkState(e.getChunk());
    }
}
