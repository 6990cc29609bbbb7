// Stand-in for the Bukkit server API, not that API: written from what GuildEra calls.
package org.bukkit.event;

/** Something that happened on the server, sent to every registered handler; it can be cancelled. */
public abstract class Event {
    /**
     * Every event can be cancelled here; in Bukkit only Cancellable events can.
     */
    private boolean cancelled;

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
