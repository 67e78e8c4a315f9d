// Stand-in for the Paper API (not the real one): the materials that the plugin and its default files use.
package org.bukkit;

import java.util.Locale;

import org.bukkit.block.data.BlockData;

public enum Material {
    AIR(false), STONE(true), GRASS_BLOCK(true), OAK_LOG(true), RED_WOOL(true), BLUE_WOOL(true),
    BLAZE_ROD(false), GOLD_NUGGET(false), ROTTEN_FLESH(false), BONE(false), ARROW(false), IRON_HELMET(false), IRON_BOOTS(false),
    IRON_SWORD(false), LEATHER_HELMET(false), LEATHER_CHESTPLATE(false), LEATHER_LEGGINGS(false), LEATHER_BOOTS(false), BOW(false);

    private final boolean solid;

    Material(boolean solid) { this.solid = solid; }

    public boolean isSolid() { return solid; }

    public boolean isAir() { return this == AIR; }

    public BlockData createBlockData() { return new BlockData(this, "minecraft:" + name().toLowerCase(Locale.ROOT)); }
}
