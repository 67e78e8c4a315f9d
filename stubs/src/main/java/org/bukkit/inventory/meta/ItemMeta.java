// Stand-in for the Paper API (not the real one): an item's name, lore, model data and persistent data.
package org.bukkit.inventory.meta;

import java.util.List;

import org.bukkit.persistence.PersistentDataContainer;

public class ItemMeta {
    private final PersistentDataContainer data = new PersistentDataContainer();
    private String displayName;
    private List<String> lore;
    private Integer customModelData;

    public String getDisplayName() { return displayName; }
    public void setDisplayName(String name) { this.displayName = name; }
    public List<String> getLore() { return lore; }
    public void setLore(List<String> lore) { this.lore = lore == null ? null : List.copyOf(lore); }
    public boolean hasCustomModelData() { return customModelData != null; }
    /**
     * Gives 0 without model data in this stub, whereas Paper throws, so check hasCustomModelData
     * first.
     */
    public int getCustomModelData() { return customModelData == null ? 0 : customModelData; }
    public void setCustomModelData(Integer data) { this.customModelData = data; }
    public PersistentDataContainer getPersistentDataContainer() { return data; }
}
