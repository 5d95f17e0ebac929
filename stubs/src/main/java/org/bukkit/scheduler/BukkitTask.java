// Stand-in for the Bukkit server API (see README): not the real server.
package org.bukkit.scheduler;

public class BukkitTask {
    private final Runnable task;
    private final long period;
    private long nextTick;
    private volatile boolean cancelled;

    public BukkitTask(Runnable task, long firstTick, long period) {
        this.task = task;
        this.nextTick = firstTick;
        this.period = period;
    }

    public void cancel() {
        cancelled = true;
    }

    /**
     * Runs the task when its tick has come. Returns false once it will run no more.
     */
    public boolean tick(long tick) {
        if (!cancelled && tick >= nextTick) {
            cancelled = period <= 0;
            nextTick += period;
            task.run();
        }
        return !cancelled;
    }
}
