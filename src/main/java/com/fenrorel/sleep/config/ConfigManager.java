/*
 * Builds an immutable SleepSettings from config.yml in the plugin data folder. loadFromDisk parses
 * that file strictly and attaches the bundled config.yml resource as its defaults. load then reads
 * each key through helpers that log a warning and use a fallback instead of throwing on a bad
 * value. Keys missing from both the file and the bundled defaults get the constants below, true
 * for the booleans, an empty list for the lists, or BLACKLIST for the world mode.
 */
package com.fenrorel.sleep.config;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.logging.Logger;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Loads operator-writable runtime values from disk and missing values from the
 * bundled resource.
 */
public final class ConfigManager {

    /**
     * Both fallbacks are positive, because the SleepSettings constructor rejects durations or
     * intervals of zero or below.
     */
    private static final int DEFAULT_DURATION_SECONDS = 30;
    private static final int DEFAULT_DREAM_INTERVAL_SECONDS = 10;

    private final JavaPlugin plugin;
    private final Logger logger;

    public ConfigManager(JavaPlugin plugin) {
        this.plugin = Objects.requireNonNull(plugin, "plugin");
        this.logger = plugin.getLogger();
    }

    /**
     * Reads the config.yml file in the data folder, then falls back to bundled
     * defaults for keys the operator did not define.
     */
    public SleepSettings loadFromDisk() {
        File configurationFile = new File(plugin.getDataFolder(), "config.yml");
        YamlConfiguration config = new YamlConfiguration();
        try {
            // A missing file also ends up here, because load reports it as an IOException, so
            // saveDefaultConfig must have created it first.
            config.load(configurationFile);
        } catch (IOException | InvalidConfigurationException exception) {
            // An unreadable or invalid file fails the load instead of falling back to defaults.
            throw new IllegalStateException("Could not parse DratariaSleep config.yml.", exception);
        }
        // Defaults are attached before reading, so lookups see the bundled values for keys that
        // the operator's file leaves out.
        applyBundledDefaults(config);
        return load(config);
    }

    private SleepSettings load(FileConfiguration config) {
        // For example, a duration of -5 or the text "abc" logs a warning and yields 30.
        int durationSeconds = positiveInt(config, "sleep.duration-seconds", DEFAULT_DURATION_SECONDS);
        int dreamIntervalSeconds = positiveInt(
                config,
                "messages.dream-interval-seconds",
                DEFAULT_DREAM_INTERVAL_SECONDS);
        boolean messagesEnabled = booleanValue(config, "messages.enabled", true);
        boolean clearWeatherAfterSleep = booleanValue(config, "weather.clear-after-successful-sleep", true);
        List<String> dreamMessages = nonBlankStringList(config, "messages.dreams");
        List<String> morningMessages = nonBlankStringList(config, "messages.morning");
        // A key absent everywhere reads as null, which parseWorldMode takes as BLACKLIST; an invalid
        // value is handled there too.
        WorldFilter.Mode worldFilterMode = parseWorldMode(config.getString("worlds.mode"));
        // WorldFilter trims and lower-cases these names again, so case differences in the list do
        // not matter.
        List<String> worldNames = nonBlankStringList(config, "worlds.list");
        return new SleepSettings(
                durationSeconds,
                dreamIntervalSeconds,
                messagesEnabled,
                dreamMessages,
                morningMessages,
                clearWeatherAfterSleep,
                new WorldFilter(worldFilterMode, worldNames));
    }

    private void applyBundledDefaults(YamlConfiguration config) {
        // getResource returns null when the jar holds no such resource, which is handled below.
        InputStream resource = plugin.getResource("config.yml");
        if (resource == null) {
            // Missing values then use the fallbacks passed to each getter.
            logger.warning("Bundled config.yml defaults are unavailable; missing values will use code fallbacks.");
            return;
        }
        // Try-with-resources closes the reader and the underlying stream even if parsing fails.
        try (InputStreamReader reader = new InputStreamReader(resource, StandardCharsets.UTF_8)) {
            config.setDefaults(YamlConfiguration.loadConfiguration(reader));
        } catch (IOException exception) {
            throw new IllegalStateException("Could not read bundled DratariaSleep config defaults.", exception);
        }
    }

    /**
     * The contains and type check comes first, so a present value that is not an integer is never
     * coerced. A present value of zero or below is also replaced, and each of these cases logs a
     * warning and returns the fallback.
     */
    private int positiveInt(FileConfiguration config, String path, int fallback) {
        if (config.contains(path) && !config.isInt(path)) {
            logger.warning("Invalid value for '" + path + "'. Expected a whole number. Using " + fallback + ".");
            return fallback;
        }
        int value = config.contains(path) ? config.getInt(path) : fallback;
        if (value <= 0) {
            logger.warning("Invalid value for '" + path + "': " + value + ". Using " + fallback + ".");
            return fallback;
        }
        return value;
    }

    private boolean booleanValue(FileConfiguration config, String path, boolean fallback) {
        // A present value that is not a boolean, such as the text "yes", logs a warning and
        // returns the fallback rather than being converted.
        if (config.contains(path) && !config.isBoolean(path)) {
            logger.warning("Invalid value for '" + path + "'. Expected true or false. Using " + fallback + ".");
            return fallback;
        }
        return config.contains(path) ? config.getBoolean(path) : fallback;
    }

    /**
     * Keeps only the trimmed, non-empty String entries. For example, [" hi ", "", 5] yields ["hi"]
     * with one warning for the blank entry and one for the non-string entry. A missing or empty
     * list gives an empty list without a warning.
     */
    private List<String> nonBlankStringList(FileConfiguration config, String path) {
        if (config.contains(path) && !config.isList(path)) {
            logger.warning("Invalid value for '" + path + "'. Expected a YAML list. Using an empty list.");
            return List.of();
        }

        List<?> rawList = config.getList(path);
        if (rawList == null || rawList.isEmpty()) {
            return List.of();
        }

        List<String> cleaned = new ArrayList<>(rawList.size());
        int ignoredBlank = 0;
        int ignoredNonStrings = 0;
        for (Object value : rawList) {
            if (!(value instanceof String string)) {
                ignoredNonStrings++;
                continue;
            }
            String trimmed = string.trim();
            if (trimmed.isEmpty()) {
                ignoredBlank++;
            } else {
                cleaned.add(trimmed);
            }
        }
        if (ignoredNonStrings > 0) {
            logger.warning("Ignored " + ignoredNonStrings + " non-string entr"
                    + (ignoredNonStrings == 1 ? "y" : "ies") + " in '" + path + "'.");
        }
        if (ignoredBlank > 0) {
            logger.warning("Ignored " + ignoredBlank + " blank entr"
                    + (ignoredBlank == 1 ? "y" : "ies") + " in '" + path + "'.");
        }
        // The copy makes the returned list unmodifiable.
        return List.copyOf(cleaned);
    }

    private WorldFilter.Mode parseWorldMode(String rawMode) {
        // Case and surrounding spaces are ignored, so " whitelist " selects WHITELIST.
        String normalized = rawMode == null ? "BLACKLIST" : rawMode.trim().toUpperCase(Locale.ROOT);
        try {
            return WorldFilter.Mode.valueOf(normalized);
        } catch (IllegalArgumentException ignored) {
            logger.warning("Invalid value for 'worlds.mode': '" + rawMode + "'. Using BLACKLIST.");
            return WorldFilter.Mode.BLACKLIST;
        }
    }
}
