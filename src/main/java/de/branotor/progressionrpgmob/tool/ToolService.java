package de.branotor.progressionrpgmob.tool;

import de.branotor.progressionrpgmob.Main;
import de.branotor.progressionrpgmob.config.ConfigService;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

/**
 * Builds the marker tool and recognises it by a flag in its persistent data, so renaming the item
 * or changing tool.* in config.yml does not break older tools.
 */
public final class ToolService {
    private static final String KEY_TOOL = "prpgm_tool";

    private final ConfigService cfg;
    private final NamespacedKey toolKey;

    public ToolService(Main plugin, ConfigService cfg) {
        this.cfg = cfg;
        this.toolKey = new NamespacedKey(plugin, KEY_TOOL);
    }

    /**
     * Name, lore and model data are read from the config on every call, so a reload applies to the
     * next tool given.
     */
    public void giveTool(Player p) {
        ItemStack item = new ItemStack(Material.BLAZE_ROD);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', cfg.toolName()));
        meta.setLore(cfg.toolLore());
        // 0 or less means no custom model, so the item keeps its vanilla look.
        int modelData = cfg.toolCustomModelData();
        if (modelData > 0) meta.setCustomModelData(modelData);
        meta.getPersistentDataContainer().set(toolKey, PersistentDataType.BYTE, (byte) 1);
        item.setItemMeta(meta);
        p.getInventory().addItem(item);
    }

    public boolean isTool(ItemStack item) {
        if (item == null || !item.hasItemMeta()) return false;
        return item.getItemMeta().getPersistentDataContainer().has(toolKey, PersistentDataType.BYTE);
    }
}
