// Stand-in for the Bukkit server API (see README): not the real server.
package org.bukkit.event;

/**
 * Every event here can be cancelled; only the cancellable ones are, by their handlers.
 */
public abstract class Event {
    private boolean cancelled;

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }
}
