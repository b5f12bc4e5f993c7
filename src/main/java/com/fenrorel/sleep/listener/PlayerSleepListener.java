package com.fenrorel.sleep.listener;

import com.fenrorel.sleep.sleep.DreamCycleManager;

import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerBedEnterEvent;
import org.bukkit.event.player.PlayerBedLeaveEvent;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Starts a DreamCycle when a player falls asleep and re-checks the world when
 * a sleeper gets up.
 */
public final class PlayerSleepListener implements Listener {

    private final JavaPlugin plugin;
    private final DreamCycleManager cycles;

    public PlayerSleepListener(JavaPlugin plugin, DreamCycleManager cycles) {
        this.plugin = plugin;
        this.cycles = cycles;
    }

    /**
     * The player is asleep only after this event, so the entry is handled one tick later.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBedEnter(PlayerBedEnterEvent event) {
        Player player = event.getPlayer();
        // MONITOR with ignoreCancelled means this runs after every other listener, and only for
        // bed entries that nobody cancelled.
        plugin.getServer().getScheduler().runTask(plugin, () -> cycles.handleBedEntry(player));
    }

    /**
     * Deferred one tick, since the manager wakes the sleepers itself while it completes a cycle
     * and a reevaluation in the middle of that would cancel the completing cycle.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBedLeave(PlayerBedLeaveEvent event) {
        // onDisable wakes the sleepers while the plugin is already disabled, when no task may be
        // scheduled.
        if (!plugin.isEnabled()) {
            return;
        }
        // The world is read now, at the event, not when the deferred task runs.
        World world = event.getPlayer().getWorld();
        plugin.getServer().getScheduler().runTask(plugin, () -> cycles.reevaluate(world));
    }
}
