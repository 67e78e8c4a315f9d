// Stand-in for the Paper API (not the real one): an entity of the in-memory world.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.util.Vector;

public class Entity {
    private final int id;
    private final UUID uuid = UUID.randomUUID();
    private final EntityType type;
    private final PersistentDataContainer data = new PersistentDataContainer();
    private Location location;
    private boolean dead, glowing, silent, invulnerable;

    public Entity(int id, EntityType type, Location location) {
        this.id = id;
        this.type = type;
        this.location = location.clone();
    }

    public int getEntityId() { return id; }
    public UUID getUniqueId() { return uuid; }
    public EntityType getType() { return type; }
    public Location getLocation() { return location.clone(); }
    public World getWorld() { return location.getWorld(); }
    public PersistentDataContainer getPersistentDataContainer() { return data; }

    /**
     * Always succeeds here; Paper returns false for a removed entity or one carrying passengers.
     */
    public boolean teleport(Location to) {
        location = to.clone();
        return true;
    }

    /** The stand-in has no physics, so a velocity has nothing to move. */
    public void setVelocity(Vector velocity) {}

    public void remove() {
        dead = true;
        getWorld().removeEntity(this);
    }

    public boolean isDead() { return dead; }
    /**
     * Only removal counts; Paper also reports false for an entity not yet in a world.
     */
    public boolean isValid() { return !dead; }

    public boolean isGlowing() { return glowing; }
    public void setGlowing(boolean glowing) { this.glowing = glowing; }
    public boolean isSilent() { return silent; }
    public void setSilent(boolean silent) { this.silent = silent; }
    public boolean isInvulnerable() { return invulnerable; }
    public void setInvulnerable(boolean invulnerable) { this.invulnerable = invulnerable; }
}
