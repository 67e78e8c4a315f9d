// Stand-in for the Paper API (not the real one): a living entity with a target and a pathfinder.
package org.bukkit.entity;

import com.destroystokyo.paper.entity.Pathfinder;

import org.bukkit.Location;

public class Mob extends LivingEntity {
    private final Pathfinder pathfinder = new Pathfinder(this);
    private LivingEntity target;

    public Mob(int id, EntityType type, Location location) {
        super(id, type, location);
    }

    public LivingEntity getTarget() { return target; }
    public void setTarget(LivingEntity target) { this.target = target; }
    public Pathfinder getPathfinder() { return pathfinder; }
}
