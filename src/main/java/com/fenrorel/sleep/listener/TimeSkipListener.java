package com.fenrorel.sleep.listener;

import com.fenrorel.sleep.sleep.DreamCycleManager;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.world.ClockTimeSkipEvent;
import org.bukkit.event.world.TimeSkipEvent;

/**
 * Blocks night skips in worlds with an active DreamCycle and cancels the cycle
 * when the time is changed from outside the plugin.
 */
public final class TimeSkipListener implements Listener {

    private final DreamCycleManager cycles;

    public TimeSkipListener(DreamCycleManager cycles) {
        this.cycles = cycles;
    }

    /**
     * HIGHEST lets this cancel after most other plugins, and ignoreCancelled skips skips that are
     * already cancelled.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onTimeSkip(TimeSkipEvent event) {
        if (!cycles.isActive(event.getWorld())) {
            return;
        }
        // The vanilla sleep skip is blocked while a cycle is active, so the cycle alone advances
        // the night.
        if (event.getSkipReason() == ClockTimeSkipEvent.SkipReason.NIGHT_SKIP) {
            event.setCancelled(true);
            return;
        }
        // Other time changes during a cycle end it, but those the manager makes itself are let
        // through.
        if (!cycles.isInternalTimeChange(event.getWorld())) {
            cycles.cancel(event.getWorld());
        }
    }
}
