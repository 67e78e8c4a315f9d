/*
 * Turns clicks with the marker tool into edits of the player's current edit set. Right-clicking a
 * block creates a marker or cycles its mob, and left-clicking removes the marker. Only players
 * with the admin permission who hold an item the tool service recognizes are handled; every other
 * interaction passes through untouched. Each outcome from the set manager is reported in chat, and
 * outcomes without a case stay silent.
 */
package de.branotor.progressionrpgmob.marker;

import de.branotor.progressionrpgmob.config.ConfigService;
import de.branotor.progressionrpgmob.tool.ToolService;

import org.bukkit.ChatColor;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;

public final class MarkerToolListener implements Listener {

    private final SetManager sets;
    private final ConfigService cfg;
    private final ToolService tool;

    public MarkerToolListener(SetManager sets, ConfigService cfg, ToolService tool){
        this.sets = sets;
        this.cfg = cfg;
        this.tool = tool;
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onInteract(PlayerInteractEvent e){
        Player p = e.getPlayer();
        if(!p.hasPermission("prpgm.admin")) return;
        if(!tool.isTool(e.getItem())) return;

        Action a = e.getAction();
        Block clicked = e.getClickedBlock();
        // Clicks on air have no block and are ignored, so the event is not cancelled for them.
        if(clicked == null) return;

        if(a == Action.RIGHT_CLICK_BLOCK){
            // Cancelled before the edit so the item's normal use does not act on the block that is
            // becoming or staying a marker.
            e.setCancelled(true);
            SetManager.MarkerActionResult res = sets.placeOrCycleMarker(p, clicked);
            switch(res){
                case NO_EDIT_SET -> p.sendMessage(ChatColor.RED + "Kein Edit-Set aktiv. Nutze: /prpgm edit <name>");
                case SET_NOT_IN_EDIT -> p.sendMessage(ChatColor.RED + "Dieses Set ist nicht im EDIT-Modus.");
                case INVALID_MOB_CONFIG -> p.sendMessage(ChatColor.RED + "mobs.yml ist ungültig/leer.");
                case BLOCK_RESERVED_OTHER_SET -> p.sendMessage(ChatColor.RED + "Dieser Block gehört bereits zu einem anderen Set.");
                case CREATED -> p.sendMessage(ChatColor.GREEN + "Marker gesetzt.");
                case CYCLED -> p.sendMessage(ChatColor.YELLOW + "Marker gewechselt.");
                // REMOVED and NOT_A_MARKER are never returned by placeOrCycleMarker.
                default -> {}
            }
            return;
        }

        if(a == Action.LEFT_CLICK_BLOCK){
            // Cancelling keeps the left click from damaging or breaking the marker block while its
            // entry is removed.
            e.setCancelled(true);
            SetManager.MarkerActionResult res = sets.removeMarker(p, clicked);
            switch(res){
                case NO_EDIT_SET -> p.sendMessage(ChatColor.RED + "Kein Edit-Set aktiv. Nutze: /prpgm edit <name>");
                case SET_NOT_IN_EDIT -> p.sendMessage(ChatColor.RED + "Dieses Set ist nicht im EDIT-Modus.");
                case BLOCK_RESERVED_OTHER_SET -> p.sendMessage(ChatColor.RED + "Dieser Marker gehört zu einem anderen Set.");
                case REMOVED -> p.sendMessage(ChatColor.GREEN + "Marker gelöscht.");
                // Includes NOT_A_MARKER, so left-clicking an unmarked block with the tool shows
                // nothing.
                default -> {}
            }
        }
    }
}
