// Stand-in for the Paper API (not the real one): an item stack lying on the ground.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

public class Item extends Entity {
    private final ItemStack stack;

    public Item(int id, Location location, ItemStack stack) {
        super(id, EntityType.ITEM, location);
        this.stack = stack;
    }

    public ItemStack getItemStack() { return stack; }
}
