/*
 * Wires the sleep plugin together when it is enabled. It saves the default config, loads settings
 * through ConfigManager, and builds the message service and the cycle manager from those settings.
 * It then registers three listeners and the command. The plugin, the message service and the cycle
 * manager each hold the current SleepSettings, and reloadSleepConfiguration swaps a new instance
 * into all three after cancelling active cycles. The optional placeholder integration is started
 * last, and the shutdown action it returns is run on disable.
 */
package com.fenrorel.sleep;

import com.fenrorel.sleep.command.DratariaSleepCommand;
import com.fenrorel.sleep.config.ConfigManager;
import com.fenrorel.sleep.config.SleepSettings;
import com.fenrorel.sleep.listener.PlayerSleepListener;
import com.fenrorel.sleep.listener.TimeSkipListener;
import com.fenrorel.sleep.listener.WorldListener;
import com.fenrorel.sleep.message.MessageService;
import com.fenrorel.sleep.placeholder.OptionalPlaceholderIntegration;
import com.fenrorel.sleep.sleep.DreamCycleManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Lifecycle root for the plugin. Components are wired once here so listeners
 * and services receive explicit dependencies.
 */
public final class DratariaSleepPlugin extends JavaPlugin {

    /**
     * Starts as a no-op, so onDisable can run it even if onEnable threw before the integration was
     * started.
     */
    private Runnable placeholderShutdown = () -> {};
    private ConfigManager configManager;
    private SleepSettings settings;
    private MessageService messageService;
    private DreamCycleManager cycles;

    @Override
    public void onEnable() {
        // This must run before loadFromDisk, which throws when the data-folder config.yml cannot
        // be read rather than creating it.
        saveDefaultConfig();
        this.configManager = new ConfigManager(this);
        this.settings = configManager.loadFromDisk();
        this.messageService = new MessageService(settings, getLogger());
        // The cycle manager needs the settings and the message service, so it is built after both
        // and before the listeners and command that use it.
        this.cycles = new DreamCycleManager(this, settings, messageService);

        registerListeners();
        registerCommand();

        getLogger().info("DratariaSleep " + getPluginMeta().getVersion()
                + " enabled. DreamCycle duration: " + settings.durationSeconds() + " seconds.");
        // The placeholder values come from placeholderValues, whose map keys match the names in
        // this set.
        placeholderShutdown = OptionalPlaceholderIntegration.start(
                this,
                this::placeholderValues,
                "dratariasleep",
                Set.of("duration_seconds", "transition_active"));
    }

    @Override
    public void onDisable() {
        placeholderShutdown.run();
        placeholderShutdown = () -> {};

        // cycles stays null if onEnable failed before creating it.
        if (cycles != null) {
            cycles.cancelAll();
        }
    }

    /**
     * Re-reads config.yml from disk and applies the new values to the running
     * services, cancelling every active DreamCycle first.
     */
    public void reloadSleepConfiguration() {
        // Loading comes first so that a parse failure throws before any cycle is cancelled or any
        // setting is replaced.
        SleepSettings reloaded = configManager.loadFromDisk();
        // Cancel all active cycles before the new settings are swapped in.
        cycles.cancelAll();
        this.settings = reloaded;
        messageService.updateSettings(reloaded);
        cycles.updateSettings(reloaded);
    }

    private void registerListeners() {
        PluginManager pluginManager = getServer().getPluginManager();
        pluginManager.registerEvents(new PlayerSleepListener(this, cycles), this);
        pluginManager.registerEvents(new TimeSkipListener(cycles), this);
        pluginManager.registerEvents(new WorldListener(cycles), this);
    }

    private void registerCommand() {
        // Fails fast with a clear message instead of a NullPointerException when plugin.yml does
        // not declare the command.
        PluginCommand command = Objects.requireNonNull(
                getCommand("dratariasleep"),
                "dratariasleep command is missing from plugin.yml");
        DratariaSleepCommand handler = new DratariaSleepCommand(this);
        command.setExecutor(handler);
        command.setTabCompleter(handler);
    }

    /**
     * Reads the settings field on each call, so after a reload the placeholders report the new
     * duration.
     */
    private Map<String, String> placeholderValues(Player player) {
        Map<String, String> values = new HashMap<>();
        values.put("duration_seconds", Integer.toString(settings.durationSeconds()));
        if (player == null) {
            // Without a player only the world-independent values are available.
            return values;
        }
        values.put("transition_active", Boolean.toString(cycles.isActive(player.getWorld())));
        return values;
    }
}
