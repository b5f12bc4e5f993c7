/*
 * Groups the validated configuration values in one immutable record. The compact constructor
 * rejects a duration or dream interval of zero or below and null lists or filter, so invalid
 * settings cannot be constructed.
 */
package com.fenrorel.sleep.config;

import java.util.List;
import java.util.Objects;

/**
 * Immutable runtime settings used during one reload cycle.
 */
public record SleepSettings(
        int durationSeconds,
        int dreamIntervalSeconds,
        boolean messagesEnabled,
        List<String> dreamMessages,
        List<String> morningMessages,
        boolean clearWeatherAfterSleep,
        WorldFilter worldFilter) {

    public SleepSettings {
        if (durationSeconds <= 0) {
            throw new IllegalArgumentException("durationSeconds must be greater than zero");
        }
        if (dreamIntervalSeconds <= 0) {
            throw new IllegalArgumentException("dreamIntervalSeconds must be greater than zero");
        }
        // The copies are unmodifiable, so later changes to the caller's lists do not reach the
        // record.
        dreamMessages = List.copyOf(Objects.requireNonNull(dreamMessages, "dreamMessages"));
        morningMessages = List.copyOf(Objects.requireNonNull(morningMessages, "morningMessages"));
        worldFilter = Objects.requireNonNull(worldFilter, "worldFilter");
    }
}
