// Stand-in for the Paper API (not the real one): a block's material with its state string.
package org.bukkit.block.data;

import org.bukkit.Material;

public class BlockData {
    private final Material material;
    private final String asString;

    public BlockData(Material material, String asString) {
        this.material = material;
        this.asString = asString;
    }

    public Material getMaterial() { return material; }

    public String getAsString() { return asString; }
}
