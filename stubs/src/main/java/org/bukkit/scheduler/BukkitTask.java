// Stand-in for the Paper API: a task handed to the scheduler.
package org.bukkit.scheduler;

public interface BukkitTask {
}
