/*
 * Keeps tagged mobs from acquiring or chasing targets away from their spawn marker. The targeting
 * event is cancelled and the current target cleared when the mob itself, or the target it would
 * get, lies farther than the configured movement radius from the home location decoded from the
 * mob's marker.
 */
package de.branotor.progressionrpgmob.mob;

import de.branotor.progressionrpgmob.config.ConfigService;

import org.bukkit.Location;
import org.bukkit.entity.Mob;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityTargetLivingEntityEvent;

public final class MobLeashListener implements Listener {
    private final ConfigService cfg;
    private final MobTagService tags;

    public MobLeashListener(ConfigService cfg, MobTagService tags) {
        this.cfg = cfg;
        this.tags = tags;
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onTarget(EntityTargetLivingEntityEvent e) {
        if (!(e.getEntity() instanceof Mob mob)) return;
        if (!tags.isTagged(mob)) return;

        Location home = tags.homeLocation(tags.markerId(mob), cfg.spawnYOffset());
        if (home == null) return;

        // Distances are compared squared, which avoids a square root. A negative configured radius
        // is clamped to 0, which cancels targeting whenever the mob is anywhere but its exact home
        // point.
        double r = Math.max(0.0, cfg.movementRadius());
        double r2 = r * r;

        if (mob.getLocation().distanceSquared(home) > r2) {
            e.setCancelled(true);
            mob.setTarget(null);
            return;
        }

        if (e.getTarget() != null) {
            Location targetLoc = e.getTarget().getLocation();
            if (targetLoc.distanceSquared(home) > r2) {
                e.setCancelled(true);
                mob.setTarget(null);
            }
        }
    }
}
