// Stand-in for the Paper API (not the real one): a stack of one material with its meta.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {
    private final Material type;
    private final int amount;
    private ItemMeta meta;

    public ItemStack(Material type) { this(type, 1); }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() { return type; }
    public int getAmount() { return amount; }
    public boolean hasItemMeta() { return meta != null; }

    /** Null for AIR, which carries no meta. */
    public ItemMeta getItemMeta() {
        if (type.isAir()) return null;
        // This returns the stored meta itself, so edits show without setItemMeta; Bukkit hands out
        // a clone.
        return meta != null ? meta : new ItemMeta();
    }

    /**
     * Bukkit can refuse unsuitable meta and return false.
     */
    public boolean setItemMeta(ItemMeta meta) {
        this.meta = meta;
        return true;
    }

    @Override
    public String toString() {
        String s = type + " x" + amount;
        if (meta == null) return s;
        if (meta.getDisplayName() != null) s += " name=" + meta.getDisplayName();
        if (meta.getLore() != null) s += " lore=" + meta.getLore();
        if (meta.hasCustomModelData()) s += " model=" + meta.getCustomModelData();
        if (!meta.getPersistentDataContainer().getKeys().isEmpty()) s += " data=" + meta.getPersistentDataContainer();
        return s;
    }
}
