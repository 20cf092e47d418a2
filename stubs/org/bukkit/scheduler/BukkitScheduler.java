// Stand-in for the Bukkit server API: runs repeating tasks on their delay and period, tick by tick.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
	private final Map<Integer, Runnable> tasks = new LinkedHashMap<Integer, Runnable>();
	private final Map<Integer, long[]> times = new LinkedHashMap<Integer, long[]>(); // id -> next tick, period
	private int nextId = 1;
	private long tick;

	/** The task first runs delay ticks on (the next tick at the soonest), then every period ticks. */
	public int scheduleSyncRepeatingTask(JavaPlugin plugin, Runnable task, long delay, long period) {
		tasks.put(nextId, task);
		times.put(nextId, new long[] { tick + Math.max(delay, 1), Math.max(period, 1) });
		return nextId++;
	}

	public void cancelTask(int id) {
		tasks.remove(id);
		times.remove(id);
	}

	public boolean isQueued(int id) {
		return tasks.containsKey(id);
	}

	/** One tick: each task that is due, and not cancelled by one that ran before it, runs. */
	public void tick() {
		tick++;
		for (int id : new ArrayList<Integer>(tasks.keySet())) {
			long[] time = times.get(id);
			if (time != null && time[0] <= tick) {
				time[0] = tick + time[1];
				try {
					tasks.get(id).run();
				} catch (RuntimeException e) {
					System.out.println("[WARNING] Task #" + id + " failed: " + e);
				}
			}
		}
	}
}
