// Stand-in for the Paper API (not the real one): a view of one position of a World.
package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;

public class Block {
    private final World world;
    private final int x, y, z;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() { return world; }
    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }

    public Material getType() { return getBlockData().getMaterial(); }

    /** Sets the material in its default state; the stand-in has no physics to apply. */
    public void setType(Material type, boolean applyPhysics) { world.setBlockData(x, y, z, type.createBlockData()); }

    public BlockData getBlockData() { return world.blockData(x, y, z); }

    public void setBlockData(BlockData data, boolean applyPhysics) { world.setBlockData(x, y, z, data); }

    public boolean isPassable() { return !getType().isSolid(); }
}
