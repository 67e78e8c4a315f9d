// Stand-in for the Paper API (not the real one): no path search; moveTo puts the mob at the destination.
package com.destroystokyo.paper.entity;

import org.bukkit.Location;
import org.bukkit.entity.Mob;

public class Pathfinder {
    private final Mob mob;

    public Pathfinder(Mob mob) { this.mob = mob; }

    public boolean moveTo(Location loc) { return mob.teleport(loc); }

    public void stopPathfinding() {}
}
