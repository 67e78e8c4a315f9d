// Stand-in for the Paper API (not the real one): a task that can schedule and cancel itself.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable {
    private BukkitTask task;

    public BukkitTask runTaskTimer(Plugin plugin, long delay, long period) {
        task = Bukkit.getScheduler().schedule(this, delay, Math.max(1, period));
        return task;
    }

    public void cancel() {
        if (task != null) task.cancel();
    }
}
