/*
 * Registered by the plugin with the shared DreamCycleManager, and it forwards each world unload to
 * that manager's cancel.
 */
package com.fenrorel.sleep.listener;

import com.fenrorel.sleep.sleep.DreamCycleManager;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.world.WorldUnloadEvent;

/**
 * Cancels a world's DreamCycle when the world unloads.
 */
public final class WorldListener implements Listener {

    private final DreamCycleManager cycles;

    public WorldListener(DreamCycleManager cycles) {
        this.cycles = cycles;
    }

    /**
     * With MONITOR and ignoreCancelled, the cycle is cancelled only for unloads that other
     * handlers left uncancelled.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onWorldUnload(WorldUnloadEvent event) {
        cycles.cancel(event.getWorld());
    }
}
