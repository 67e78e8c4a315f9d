// Stand-in for the Paper API (not the real one): an entity with AI flags and equipment.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.inventory.EntityEquipment;

public class LivingEntity extends Entity {
    private final EntityEquipment equipment = new EntityEquipment();
    /**
     * Item pickup starts false here, unlike Minecraft, where some zombies spawn able to pick up
     * items.
     */
    private boolean ai = true, removeWhenFarAway = true, canPickupItems;

    public LivingEntity(int id, EntityType type, Location location) {
        super(id, type, location);
    }

    public EntityEquipment getEquipment() { return equipment; }
    public boolean hasAI() { return ai; }
    public void setAI(boolean ai) { this.ai = ai; }
    public boolean getRemoveWhenFarAway() { return removeWhenFarAway; }
    public void setRemoveWhenFarAway(boolean remove) { this.removeWhenFarAway = remove; }
    public boolean getCanPickupItems() { return canPickupItems; }
    public void setCanPickupItems(boolean pickup) { this.canPickupItems = pickup; }
}
