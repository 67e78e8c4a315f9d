// Stand-in for the Paper API (not the real one): a mob that can be a baby.
package org.bukkit.entity;

import org.bukkit.Location;

public class Ageable extends Mob {
    private boolean adult = true;

    public Ageable(int id, EntityType type, Location location) {
        super(id, type, location);
    }

    public boolean isAdult() { return adult; }
    public void setBaby() { adult = false; }
    public void setAdult() { adult = true; }
}
