/*
 * Connects a placeholder expansion to PlaceholderAPI whenever that plugin is enabled, whatever the
 * load order. start registers the integration as an event listener and tries to register at once.
 * After that, PlaceholderAPI enable and disable events connect or disconnect it. The registered
 * flag and the unregister callback are the shared state: unregister closes the current expansion
 * and is reset to a no-op on each disconnect. The returned Runnable is the shutdown handle, and
 * running it disconnects and removes the listener.
 */
package com.fenrorel.sleep.placeholder;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Supplier;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.server.PluginDisableEvent;
import org.bukkit.event.server.PluginEnableEvent;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Loads PlaceholderAPI classes only after the host server exposes the plugin.
 */
public final class OptionalPlaceholderIntegration
        implements Listener, Runnable {

    private final JavaPlugin plugin;
    private final Function<Player, Map<String, String>> values;
    private final Supplier<Map<UUID, Map<String, String>>> offlineValues;
    private final String identifier;
    private final Set<String> keys;
    /**
     * Closes the current expansion, and is a no-op when nothing is registered, so disconnect can
     * always call it.
     */
    private Runnable unregister = () -> {};
    /**
     * Guards against registering twice when both start and an enable event reach
     * registerIfAvailable.
     */
    private boolean registered;

    private OptionalPlaceholderIntegration(
            JavaPlugin plugin,
            Function<Player, Map<String, String>> values,
            String identifier,
            Set<String> keys,
            Supplier<Map<UUID, Map<String, String>>> offlineValues
    ) {
        this.plugin = plugin;
        this.values = values;
        this.identifier = identifier;
        this.keys = keys;
        this.offlineValues = offlineValues;
    }

    /**
     * Map::of supplies an empty offline map on each refresh, so only online players and global
     * values are served.
     */
    public static Runnable start(
            JavaPlugin plugin,
            Function<Player, Map<String, String>> values,
            String identifier,
            Set<String> keys
    ) {
        return start(plugin, values, identifier, keys, Map::of);
    }

    public static Runnable start(
            JavaPlugin plugin,
            Function<Player, Map<String, String>> values,
            String identifier,
            Set<String> keys,
            Supplier<Map<UUID, Map<String, String>>> offlineValues
    ) {
        OptionalPlaceholderIntegration integration =
                new OptionalPlaceholderIntegration(
                        plugin,
                        values,
                        identifier,
                        keys,
                        offlineValues
                );
        // The listener is added before the immediate attempt, so if PlaceholderAPI is absent now,
        // a later enable event still triggers registration.
        plugin.getServer().getPluginManager()
                .registerEvents(integration, plugin);
        integration.registerIfAvailable();
        return integration;
    }

    @EventHandler
    public void onEnable(PluginEnableEvent event) {
        if (event.getPlugin().getName().equals("PlaceholderAPI")) {
            registerIfAvailable();
        }
    }

    @EventHandler
    public void onDisable(PluginDisableEvent event) {
        if (event.getPlugin().getName().equals("PlaceholderAPI")) {
            disconnect();
        }
    }

    private void registerIfAvailable() {
        // Skips when already registered, when this plugin is disabled, when
        // integrations.placeholderapi.enabled is false (a missing key counts as true), or when
        // PlaceholderAPI is not enabled.
        if (registered
                || !plugin.isEnabled()
                || !plugin.getConfig().getBoolean(
                        "integrations.placeholderapi.enabled",
                        true
                )
                || !plugin.getServer().getPluginManager()
                .isPluginEnabled("PlaceholderAPI")) {
            return;
        }

        try {
            PluginPlaceholderExpansion expansion =
                    new PluginPlaceholderExpansion(
                            plugin,
                            values,
                            identifier,
                            keys,
                            offlineValues
                    );
            // A failed register leaves registered false, so a later PlaceholderAPI enable event
            // tries again.
            if (!expansion.register()) {
                plugin.getLogger().warning(
                        "PlaceholderAPI namespace could not register: "
                                + identifier
                );
                return;
            }
            // The callback and the flag are set before start, so if start throws, the disconnect
            // in the catch still closes the already registered expansion.
            unregister = expansion::close;
            registered = true;
            expansion.start();
            plugin.getLogger().info(
                    "PlaceholderAPI expansion registered: " + identifier
            );
        } catch (RuntimeException | LinkageError failure) {
            // LinkageError covers PlaceholderAPI classes that fail to load. Disconnecting undoes
            // any partial registration before the warning.
            disconnect();
            plugin.getLogger().warning(
                    "Optional PlaceholderAPI integration unavailable: "
                            + failure.getClass().getSimpleName()
            );
        }
    }

    private void disconnect() {
        try {
            // Failures while closing are swallowed so that the reset below always runs.
            unregister.run();
        } catch (RuntimeException | LinkageError ignored) {
            // Always clear local references below.
        }
        unregister = () -> {};
        registered = false;
    }

    @Override
    public void run() {
        // Disconnecting before removing the listener, with the listener then gone, means no later
        // enable event can register again after shutdown.
        disconnect();
        HandlerList.unregisterAll(this);
    }
}
