// Stand-in for the Paper API (not the real one): what a mob wears and holds.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;

public class EntityEquipment {
    private ItemStack helmet, chestplate, leggings, boots, mainHand, offHand;

    public ItemStack getHelmet() { return helmet; }
    public void setHelmet(ItemStack item) { helmet = item; }
    public ItemStack getChestplate() { return chestplate; }
    public void setChestplate(ItemStack item) { chestplate = item; }
    public ItemStack getLeggings() { return leggings; }
    public void setLeggings(ItemStack item) { leggings = item; }
    public ItemStack getBoots() { return boots; }
    public void setBoots(ItemStack item) { boots = item; }
    /**
     * An empty main hand gives null here; Paper returns an AIR stack.
     */
    public ItemStack getItemInMainHand() { return mainHand; }
    public void setItemInMainHand(ItemStack item) { mainHand = item; }
    public ItemStack getItemInOffHand() { return offHand; }
    public void setItemInOffHand(ItemStack item) { offHand = item; }

    @Override
    public String toString() {
        List<String> out = new ArrayList<>();
        ItemStack[] slots = {helmet, chestplate, leggings, boots, mainHand, offHand};
        String[] names = {"helmet", "chestplate", "leggings", "boots", "weapon", "offhand"};
        for (int i = 0; i < slots.length; i++) if (slots[i] != null) out.add(names[i] + "=" + slots[i].getType());
        return out.toString();
    }
}
