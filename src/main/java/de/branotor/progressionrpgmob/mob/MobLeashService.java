/*
 * Periodically pulls tagged mobs back when they wander beyond the configured movement radius
 * around their home marker. start() schedules tick() on a repeating timer. Each tick clears an
 * outlying mob's target, velocity and path, then either teleports it home or hands it to
 * redirect(), which after a delay sends it to a random standable point inside the radius. The
 * redirecting set and the aiBefore map are shared by tick(), the delayed task and stop().
 */
package de.branotor.progressionrpgmob.mob;

import de.branotor.progressionrpgmob.Main;
import de.branotor.progressionrpgmob.config.ConfigService;

import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Mob;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public final class MobLeashService {
    private final Main plugin;
    private final ConfigService cfg;
    private final MobTagService tags;

    private BukkitRunnable task;

    private enum EdgeBehaviour {
        TELEPORT,
        REDIRECT;

        /**
         * A null or unrecognised configuration value falls back to REDIRECT.
         */
        static EdgeBehaviour parse(String s) {
            if (s == null) return REDIRECT;
            String v = s.trim().toUpperCase(Locale.ROOT);
            return switch (v) {
                case "TELEPORT" -> TELEPORT;
                case "REDIRECT" -> REDIRECT;
                default -> REDIRECT;
            };
        }
    }

    /**
     * Holds the UUIDs of mobs with a pending delayed redirect, so later ticks don't schedule a
     * second one for the same mob; aiBefore keeps each such mob's AI flag from before any pause.
     */
    private final Set<UUID> redirecting = ConcurrentHashMap.newKeySet();
    private final Map<UUID, Boolean> aiBefore = new ConcurrentHashMap<>();

    public MobLeashService(Main plugin, ConfigService cfg, MobTagService tags) {
        this.plugin = plugin;
        this.cfg = cfg;
        this.tags = tags;
    }

    public void start() {
        // Stopping first means a repeated start() replaces the running timer instead of adding a
        // second one, and it restores any paused AI.
        stop();
        int interval = Math.max(1, cfg.movementCheckIntervalTicks());

        task = new BukkitRunnable() {
            @Override
            public void run() {
                tick();
            }
        };
        task.runTaskTimer(plugin, interval, interval);
    }

    public void stop() {
        if (task != null) {
            task.cancel();
            task = null;
        }
        // Pending redirects find no saved flag after this, so their mobs get their AI back here.
        aiBefore.forEach((id, ai) -> {
            if (Bukkit.getEntity(id) instanceof Mob mob) mob.setAI(ai);
        });
        redirecting.clear();
        aiBefore.clear();
    }

    private void tick() {
        double r = Math.max(0.0, cfg.movementRadius());
        double r2 = r * r;

        EdgeBehaviour edge = EdgeBehaviour.parse(cfg.movementEdgeBehaviour());
        int redirectDelay = Math.max(0, cfg.movementRedirectDelayTicks());
        boolean pauseAi = cfg.movementPauseAiDuringRedirect();
        boolean tpBack = cfg.movementTeleportBack();

        double yOffset = cfg.spawnYOffset();

        for (World w : Bukkit.getWorlds()) {
            for (Mob mob : w.getEntitiesByClass(Mob.class)) {
                if (mob.isDead() || !mob.isValid()) continue;
                if (!tags.isTagged(mob)) continue;

                Location home = tags.homeLocation(tags.markerId(mob), yOffset);
                if (home == null) continue;

                if (mob.getLocation().distanceSquared(home) <= r2) continue;

                // Außerhalb des Radius => Ziel resetten & Velocity auf 0
                mob.setTarget(null);
                mob.setVelocity(new Vector(0, 0, 0));

                try {
                    // Best-effort: stop pathing
                    mob.getPathfinder().stopPathfinding();
                } catch (Throwable ignored) {
                }

                // With TELEPORT the mob is moved home only when teleport-back is enabled;
                // otherwise it is just stopped at the edge on each tick.
                if (edge == EdgeBehaviour.TELEPORT) {
                    if (tpBack) mob.teleport(home);
                    continue;
                }

                // REDIRECT: setze kurz eine neue Navigation innerhalb des Radius
                redirect(mob, home, r, redirectDelay, pauseAi, yOffset);
            }
        }
    }

    private void redirect(Mob mob, Location home, double radius, int delayTicks, boolean pauseAi, double yOffset) {
        UUID id = mob.getUniqueId();
        if (!redirecting.add(id)) return; // schon in Redirect

        boolean before = mob.hasAI();
        aiBefore.put(id, before);

        // AI is disabled only if it was on, and the delayed task restores the saved flag, so a mob
        // that had no AI to begin with stays without it.
        if (pauseAi && before) {
            mob.setAI(false);
        }

        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            try {
                // AI-Zustand von vor dem Redirect wiederherstellen
                Boolean restore = aiBefore.get(id);
                if (restore != null) {
                    mob.setAI(restore);
                }

                // The AI is restored before these checks so that a mob which died or lost its tag
                // is not left paused, and the finally block clears the bookkeeping on every exit
                // path.
                if (!mob.isValid() || mob.isDead()) return;
                if (!tags.isTagged(mob)) return;

                Location freshHome = tags.homeLocation(tags.markerId(mob), yOffset);
                if (freshHome == null) return;

                // A mob whose AI was off before the redirect cannot follow a path, so it is left
                // where it stopped.
                if (!mob.hasAI()) return;

                Location dest = randomInsideRadius(freshHome, radius);

                try {
                    mob.getPathfinder().moveTo(dest);
                } catch (Throwable ignored) {
                    mob.teleport(dest);
                }
            } finally {
                redirecting.remove(id);
                aiBefore.remove(id);
            }
        }, Math.max(0, delayTicks));
    }

    /**
     * Picks a point at most 75% of the radius away from home. Taking the square root of the random
     * factor spreads points evenly over the disc instead of bunching them at the centre: for
     * radius 8 the distance is sqrt(u)·6, so u = 0.25 gives 3 blocks. Y is then snapped to a safe
     * block near home's height. Radii up to 0.25 return a copy of home.
     */
    private Location randomInsideRadius(Location home, double radius) {
        if (radius <= 0.25) return home.clone();

        double max = radius * 0.75;
        double dist = Math.sqrt(Math.random()) * max;
        double ang = Math.random() * Math.PI * 2.0;

        double dx = Math.cos(ang) * dist;
        double dz = Math.sin(ang) * dist;

        Location loc = home.clone().add(dx, 0, dz);
        loc.setYaw((float) (Math.toDegrees(ang) + 180.0));

        int bx = loc.getBlockX();
        int bz = loc.getBlockZ();
        int baseY = (int) Math.floor(home.getY());
        int safeY = findSafeY(loc.getWorld(), bx, baseY, bz);
        loc.setY(safeY + 0.01);
        return loc;
    }

    /**
     * Scans outward from baseY in the order baseY, +1, -1, +2, -2, +3, -3 and returns the first
     * safe level; if none is safe it returns baseY unchanged.
     */
    private int findSafeY(World w, int x, int baseY, int z) {
        for (int dy = 0; dy <= 3; dy++) {
            int y1 = baseY + dy;
            if (isSafe(w, x, y1, z)) return y1;

            int y2 = baseY - dy;
            if (isSafe(w, x, y2, z)) return y2;
        }
        return baseY;
    }

    /**
     * A level is safe when it is at least two blocks above the world's minimum height and at least
     * three below its maximum, the feet and head blocks are passable, and the block underneath is
     * solid.
     */
    private boolean isSafe(World w, int x, int y, int z) {
        if (y <= w.getMinHeight() + 1 || y >= w.getMaxHeight() - 2) return false;

        Block feet = w.getBlockAt(x, y, z);
        Block head = w.getBlockAt(x, y + 1, z);
        Block below = w.getBlockAt(x, y - 1, z);

        if (!feet.isPassable()) return false;
        if (!head.isPassable()) return false;

        return below.getType().isSolid();
    }
}
