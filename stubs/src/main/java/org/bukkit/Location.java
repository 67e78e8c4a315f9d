// Stand-in for the Paper API (not the real one): a position in a world.
package org.bukkit;

public class Location {
    private final World world;
    private double x, y, z;
    private float yaw;

    public Location(World world, double x, double y, double z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() { return world; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public void setY(double y) { this.y = y; }
    public void setYaw(float yaw) { this.yaw = yaw; }
    public int getBlockX() { return (int) Math.floor(x); }
    public int getBlockZ() { return (int) Math.floor(z); }

    public Location add(double dx, double dy, double dz) {
        x += dx;
        y += dy;
        z += dz;
        return this;
    }

    public double distanceSquared(Location o) {
        if (o.world != world) throw new IllegalArgumentException("Cannot measure distance between worlds");
        return (x - o.x) * (x - o.x) + (y - o.y) * (y - o.y) + (z - o.z) * (z - o.z);
    }

    @Override
    public Location clone() {
        Location l = new Location(world, x, y, z);
        l.yaw = yaw;
        return l;
    }

    /**
     * Prints only the three coordinates to two places, unlike Bukkit, whose text also names the
     * world, pitch and yaw.
     */
    @Override
    public String toString() { return String.format(java.util.Locale.ROOT, "%.2f %.2f %.2f", x, y, z); }
}
