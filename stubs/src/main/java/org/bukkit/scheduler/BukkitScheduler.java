// Stand-in for the Paper API (not the real one): runs tasks as the stand-in server ticks.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private final List<BukkitTask> tasks = new ArrayList<>();
    private long currentTick;

    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) { return schedule(task, delay, -1); }

    /** A delay below one tick runs on the next tick, as on a real server. */
    BukkitTask schedule(Runnable task, long delay, long period) {
        BukkitTask t = new BukkitTask(task, currentTick + Math.max(1, delay), period);
        tasks.add(t);
        return t;
    }

    /** Stand-in internals: one server tick. */
    public void tick() {
        currentTick++;
        for (BukkitTask t : new ArrayList<>(tasks)) {
            if (t.isCancelled() || t.due > currentTick) continue;
            t.runnable.run();
            if (t.period > 0) t.due += t.period;
            else t.cancel();
        }
        tasks.removeIf(BukkitTask::isCancelled);
    }

    /** Stand-in internals: the plugin is disabled. */
    public void cancelTasks() {
        tasks.forEach(BukkitTask::cancel);
        tasks.clear();
    }
}
