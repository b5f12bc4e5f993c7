// Stand-in for Paper's TimeSkipEvent: a clock jump in one world.
package org.bukkit.event.world;

import org.bukkit.World;

public class TimeSkipEvent extends ClockTimeSkipEvent {

    private final World world;

    public TimeSkipEvent(World world, SkipReason skipReason, long skipAmount) {
        super(skipReason, skipAmount);
        this.world = world;
    }

    public World getWorld() {
        return world;
    }
}
