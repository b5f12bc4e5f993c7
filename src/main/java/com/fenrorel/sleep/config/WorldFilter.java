package com.fenrorel.sleep.config;

import java.util.Collection;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Decides whether DreamCycle handling is enabled for a world. The complete set
 * of possible values is encoded in {@link Mode}; runtime configuration cannot
 * introduce an unsupported mode.
 */
public final class WorldFilter {

    public enum Mode {
        BLACKLIST,
        WHITELIST
    }

    private final Mode mode;
    private final Set<String> worldNames;

    /**
     * Null and blank names are dropped, and the rest trimmed and lower-cased, so "World " and
     * "world" are one entry.
     */
    public WorldFilter(Mode mode, Collection<String> worldNames) {
        this.mode = Objects.requireNonNull(mode, "mode");
        Objects.requireNonNull(worldNames, "worldNames");
        this.worldNames = worldNames.stream()
                .filter(Objects::nonNull)
                .map(WorldFilter::normalize)
                .filter(name -> !name.isEmpty())
                .collect(Collectors.toUnmodifiableSet());
    }

    public Mode mode() { return mode; }

    public Set<String> worldNames() { return worldNames; }

    /**
     * A null or blank world name normalizes to "" and is never listed, so it is enabled in
     * BLACKLIST mode and disabled in WHITELIST mode.
     */
    public boolean isEnabled(String worldName) {
        boolean listed = worldNames.contains(normalize(worldName));
        // BLACKLIST with an empty list enables every world; WHITELIST with an empty list enables
        // none.
        return mode == Mode.BLACKLIST ? !listed : listed;
    }

    private static String normalize(String worldName) {
        return worldName == null ? "" : worldName.trim().toLowerCase(Locale.ROOT);
    }
}
