// Stand-in for Paper's ClockTimeSkipEvent: a jump of a world's clock.
package org.bukkit.event.world;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class ClockTimeSkipEvent extends Event implements Cancellable {

    public enum SkipReason {
        COMMAND,
        CUSTOM,
        NIGHT_SKIP
    }

    private final SkipReason skipReason;
    private final long skipAmount;

    public ClockTimeSkipEvent(SkipReason skipReason, long skipAmount) {
        this.skipReason = skipReason;
        this.skipAmount = skipAmount;
    }

    public SkipReason getSkipReason() {
        return skipReason;
    }

    public long getSkipAmount() {
        return skipAmount;
    }
}
