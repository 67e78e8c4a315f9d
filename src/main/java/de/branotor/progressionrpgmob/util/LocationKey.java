package de.branotor.progressionrpgmob.util;

import java.util.UUID;

import org.bukkit.World;

/**
 * Identity of one block: world id plus block coordinates. Equal values give equal keys, so it can
 * index markers by position.
 */
public record LocationKey(UUID worldId, int x, int y, int z) {

    public static LocationKey of(World world, int x, int y, int z) {
        return new LocationKey(world.getUID(), x, y, z);
    }
}
