// Stand-in for the Paper API (not the real one): the player's 36 slots; slot 0 is the main hand.
package org.bukkit.inventory;

import java.util.HashMap;

public class PlayerInventory {
    private final ItemStack[] slots = new ItemStack[36];

    public ItemStack getItemInMainHand() { return slots[0]; }
    public void setItemInMainHand(ItemStack item) { slots[0] = item; }

    /** Puts each stack into the first empty slot, the main hand first; returns what did not fit. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            int free = 0;
            while (free < slots.length && slots[free] != null) free++;
            if (free < slots.length) slots[free] = items[i];
            else left.put(i, items[i]);
        }
        return left;
    }
}
