/*
 * Serves PlaceholderAPI requests from a PlaceholderSnapshot rather than calling the value
 * functions per request. start fills the snapshot at once and schedules a refresh every 100 ticks.
 * Each refresh gathers global values, offline player values and then online player values, and
 * swaps them in together. Registration with PlaceholderAPI is done by the caller before start.
 * close cancels the task, empties the snapshot and unregisters.
 */
package com.fenrorel.sleep.placeholder;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Supplier;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Product-specific PlaceholderAPI expansion with a periodically refreshed cache.
 */
public final class PluginPlaceholderExpansion
        extends PlaceholderExpansion {

    private final JavaPlugin plugin;
    private final Function<Player, Map<String, String>> values;
    private final Supplier<Map<UUID, Map<String, String>>> offlineValues;
    private final String identifier;
    private final PlaceholderSnapshot snapshot;
    /**
     * Null until start and reset by close, so close also works when start never ran.
     */
    private BukkitTask task;
    /**
     * Limits the failure warning to once per run of failed refreshes. A successful refresh resets
     * it.
     */
    private boolean warned;

    public PluginPlaceholderExpansion(
            JavaPlugin plugin,
            Function<Player, Map<String, String>> values,
            String identifier,
            Set<String> keys,
            Supplier<Map<UUID, Map<String, String>>> offlineValues
    ) {
        this.plugin = plugin;
        this.values = values;
        this.identifier = identifier;
        this.snapshot = new PlaceholderSnapshot(keys);
        this.offlineValues = offlineValues;
    }

    @Override
    public @NotNull String getIdentifier() {
        return identifier;
    }

    @Override
    public @NotNull String getAuthor() {
        return "Example Author";
    }

    @Override
    public @NotNull String getVersion() {
        return plugin.getPluginMeta().getVersion();
    }

    @Override
    public boolean persist() {
        return true;
    }

    public void start() {
        // The synchronous first refresh fills the snapshot before the timer first fires, one tick
        // later.
        refresh();
        task = plugin.getServer().getScheduler().runTaskTimer(
                plugin,
                this::refresh,
                1L,
                100L
        );
    }

    private void refresh() {
        try {
            Map<String, String> global =
                    Map.copyOf(values.apply(null));
            Map<UUID, Map<String, String>> players =
                    new HashMap<>();
            offlineValues.get().forEach(
                    (id, data) -> players.put(id, Map.copyOf(data))
            );
            // Online values replace offline values with the same UUID.
            for (Player player : plugin.getServer().getOnlinePlayers()) {
                try {
                    players.put(
                            player.getUniqueId(),
                            Map.copyOf(values.apply(player))
                    );
                } catch (RuntimeException ignored) {
                    // Keep the offline value for this player.
                }
            }
            snapshot.replace(global, players);
            warned = false;
        } catch (RuntimeException failure) {
            // Any failure empties the snapshot instead of keeping stale data, so known keys then
            // resolve to an empty string.
            snapshot.clear();
            if (!warned) {
                plugin.getLogger().warning(
                        "Placeholder snapshot unavailable: " + identifier
                );
            }
            warned = true;
        }
    }

    @Override
    public @Nullable String onRequest(
            OfflinePlayer player,
            @NotNull String params
    ) {
        // A null player gets only global values.
        return snapshot.lookup(
                player == null ? null : player.getUniqueId(),
                params
        );
    }

    public void close() {
        if (task != null) {
            task.cancel();
            task = null;
        }
        snapshot.clear();
        // The expansion is unregistered after the task is stopped, so no refresh runs once it is
        // gone.
        unregister();
    }
}
