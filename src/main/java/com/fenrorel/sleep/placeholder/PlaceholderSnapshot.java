/*
 * Stores placeholder values as one immutable State of global and per-player maps, held by a
 * volatile reference. replace builds a complete new State and swaps it in, so a lookup sees either
 * the old values or the new ones, never a mix. Only identifiers in the fixed key set answer.
 */
package com.fenrorel.sleep.placeholder;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Lock-free snapshot of plugin-owned placeholder values.
 */
public final class PlaceholderSnapshot {

    private final Set<String> keys;
    private volatile State current = new State(Map.of(), Map.of());

    public PlaceholderSnapshot(Set<String> keys) {
        this.keys = Set.copyOf(keys);
    }

    public void replace(
            Map<String, String> global,
            Map<UUID, Map<String, String>> players
    ) {
        Map<UUID, Map<String, String>> frozen =
                new HashMap<>();
        players.forEach((id, values) -> frozen.put(id, Map.copyOf(values)));
        current = new State(Map.copyOf(global), Map.copyOf(frozen));
    }

    public String lookup(UUID playerId, String identifier) {
        if (identifier == null) {
            return null;
        }
        // Identifiers are lowercased before matching, so keys given to the constructor must be
        // lowercase to match: "Phase" finds key "phase".
        String key = identifier.toLowerCase(Locale.ROOT);
        if (!keys.contains(key)) {
            return null;
        }

        // Reading the reference once keeps the player map and the global map from the same State.
        State state = current;
        if (playerId != null) {
            String value = state.players()
                    .getOrDefault(playerId, Map.of())
                    .get(key);
            if (value != null) {
                return value;
            }
        }
        // A known key with no player or global value yields an empty string, while unknown keys
        // and null identifiers yield null.
        return state.global().getOrDefault(key, "");
    }

    public void clear() {
        current = new State(Map.of(), Map.of());
    }

    private record State(
            Map<String, String> global,
            Map<UUID, Map<String, String>> players
    ) {
    }
}
