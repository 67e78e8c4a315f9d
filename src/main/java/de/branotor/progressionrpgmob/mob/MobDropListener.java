/*
 * Replaces the death drops of mobs that carry the plugin's marker tag with loot from a per-mob
 * drop profile. The mob key stored on the entity selects the profile from the config service. A
 * coin value is rolled and, when positive, turned into a coin item by the economy API, and then
 * each configured drop entry is rolled on its own. Untagged mobs keep their normal drops because
 * the handler returns before touching the event.
 */
package de.branotor.progressionrpgmob.mob;

import de.branotor.progressionapi.economy.EconomyApi;
import de.branotor.progressionapi.economy.EconomyServices;
import de.branotor.progressionrpgmob.Main;
import de.branotor.progressionrpgmob.config.ConfigService;

import java.util.Optional;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.inventory.ItemStack;

public final class MobDropListener implements Listener {
    private final Main plugin;
    private final ConfigService cfg;
    private final MobTagService tags;

    /**
     * Set the first time the economy API is missing, so the warning is logged once per listener
     * instance instead of on every death.
     */
    private boolean warnedMissingEco;

    public MobDropListener(Main plugin, ConfigService cfg, MobTagService tags) {
        this.plugin = plugin;
        this.cfg = cfg;
        this.tags = tags;
    }

    /**
     * HIGHEST priority runs this handler after lower-priority handlers, so it clears whatever they
     * added to the drop list.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onDeath(EntityDeathEvent event) {
        if (event == null) return;
        if (event.getEntity() == null) return;
        if (!tags.isTagged(event.getEntity())) return;

        // Prevent vanilla drops
        event.getDrops().clear();

        String mobKey = tags.mobKey(event.getEntity());
        ConfigService.MobDropProfile p = cfg.dropProfile(mobKey);

        Location loc = event.getEntity().getLocation();
        World w = loc.getWorld();
        if (w == null) return;

        // Coins via ProgressionEconomy
        int coinValue = rollInt(p.coins().min(), p.coins().max());
        // A roll of zero or less, such as a profile with min 0 and max 0, skips the economy lookup
        // entirely.
        if (coinValue > 0) {
            Optional<EconomyApi> ecoOpt = EconomyServices.get();
            if (ecoOpt.isEmpty()) {
                if (!warnedMissingEco) {
                    warnedMissingEco = true;
                    plugin.getLogger().warning("[Drops] EconomyApi not found (ProgressionEconomy not loaded?) -> coins will not drop.");
                }
            } else {
                EconomyApi eco = ecoOpt.get();
                if (eco.isEnabled()) {
                    eco.mintCoinForDrop(coinValue).ifPresent(item -> dropItem(w, loc, item));
                }
            }
        }

        // Normal drops
        for (ConfigService.DropEntry d : p.drops()) {
            if (d == null) continue;
            if (d.chance() <= 0.0) continue;
            // nextDouble returns a value in [0, 1), so a chance of 0.25 keeps the entry when the
            // roll is at most 0.25, and a chance of 1.0 or more always keeps it.
            if (ThreadLocalRandom.current().nextDouble() > d.chance()) continue;

            int amount = rollInt(d.min(), d.max());
            if (amount <= 0) continue;

            ItemStack it = new ItemStack(d.material(), amount);
            dropItem(w, loc, it);
        }
    }

    /**
     * Returns a uniform integer from min to max inclusive, with the bounds in either order:
     * rollInt(5, 2) swaps them to 2..5 and calls nextInt(2, 6). Equal bounds return that value
     * clamped at zero, so rollInt(-1, -1) gives 0. A range that spans zero can still yield
     * negatives, and both callers skip those.
     */
    private int rollInt(int min, int max) {
        if (max < min) {
            int t = min;
            min = max;
            max = t;
        }
        if (max <= min) return Math.max(0, min);
        return ThreadLocalRandom.current().nextInt(min, max + 1);
    }

    private void dropItem(World w, Location loc, ItemStack stack) {
        if (stack == null) return;
        if (stack.getType().isAir()) return;
        w.dropItemNaturally(loc, stack);
    }
}
