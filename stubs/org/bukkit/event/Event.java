// Stand-in for Paper's Event; keeps the cancelled flag for the events that are Cancellable.
package org.bukkit.event;

public abstract class Event {

    /**
     * Unlike Paper's Event, every event here carries this flag.
     */
    private boolean cancelled;

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
