// Stand-in for the Bukkit API: a task on the stand-in server's tick clock.
package org.bukkit.scheduler;

import org.bukkit.plugin.java.JavaPlugin;

import stubs.Server;

public abstract class BukkitRunnable implements Runnable, BukkitTask {
	private long next, period;

	// A period below one tick runs every tick.
	public BukkitTask runTaskTimer(JavaPlugin plugin, long delay, long period) {
		this.next = Server.tick + delay;
		this.period = Math.max(1, period);
		Server.tasks.add(this);
		return this;
	}

	@Override
	public void cancel() {
		Server.tasks.remove(this);
	}

	// Called by the stand-in server every tick.
	public void tick() {
		if (Server.tick >= next) {
			next += period;
			run();
		}
	}
}
