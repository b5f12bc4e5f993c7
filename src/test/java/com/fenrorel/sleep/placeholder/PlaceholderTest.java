/*
 * Checks the dratariasleep PlaceholderAPI expansion. It registers once when both plugins are
 * enabled, in either order. It answers duration_seconds for anyone and transition_active per
 * player, drops out when either plugin is disabled, and stays off when the config turns the
 * integration off. PlaceholderSnapshot's lookup rules are checked directly.
 */
package com.fenrorel.sleep.placeholder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.fenrorel.sleep.ConsoleTest;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class PlaceholderTest extends ConsoleTest {

    private static final String REGISTERED = "[INFO] [DratariaSleep] PlaceholderAPI expansion registered: dratariasleep";
    private static final String DURATION = "%dratariasleep_duration_seconds%";

    /**
     * Runs one papi console line and returns the last output line, the filled text.
     */
    private String papi(String player, String text) {
        run("papi " + player + " " + text);
        return output().get(output().size() - 1);
    }

    @Test
    void registersOnceAndServesBothPlaceholders() {
        run("enable PlaceholderAPI", "enable DratariaSleep", "join Alex", "join Bea other",
                "time set 13000", "sleep Alex", "tick 120");

        assertEquals(1, count(REGISTERED));
        // Alex is mid-cycle, so transition_active is true; the unknown key is left as written
        // because the expansion answers null for it.
        assertEquals("30 true %dratariasleep_other%",
                papi("Alex", DURATION + " %dratariasleep_transition_active% %dratariasleep_other%"));
        // Bea is awake in the other world, so her value is false.
        assertEquals("false", papi("Bea", "%dratariasleep_transition_active%"));
        // A player who never joined still gets the shared duration.
        assertEquals("30", papi("nobody", DURATION));
    }

    @Test
    void disconnectsWithEitherPluginAndRegistersAgain() throws Exception {
        run("enable DratariaSleep", "enable PlaceholderAPI", "disable PlaceholderAPI");
        // Disabling PlaceholderAPI clears its expansions, so the text comes back unfilled.
        assertEquals(DURATION, papi("nobody", DURATION));

        run("enable PlaceholderAPI");
        assertEquals(2, count(REGISTERED));
        assertEquals("30", papi("nobody", DURATION));

        run("disable DratariaSleep");
        // Disabling DratariaSleep removes the expansion.
        assertEquals(DURATION, papi("nobody", DURATION));

        run("disable PlaceholderAPI", "enable PlaceholderAPI");
        // Re-enabling PlaceholderAPI alone registers nothing while DratariaSleep is disabled, so
        // the count stays at 2.
        assertEquals(2, count(REGISTERED));

        config("integrations:\n  placeholderapi:\n    enabled: false\n");
        // A fresh console, so the next enable reads the file that turns the integration off.
        load();
        run("enable PlaceholderAPI", "enable DratariaSleep");
        assertEquals(0, count(REGISTERED));
        assertEquals(DURATION, papi("nobody", DURATION));
    }

    @Test
    void snapshotLookupRules() {
        PlaceholderSnapshot snapshot = new PlaceholderSnapshot(Set.of("duration_seconds", "transition_active"));
        UUID alex = UUID.randomUUID();
        snapshot.replace(Map.of("duration_seconds", "30", "transition_active", "false"),
                Map.of(alex, Map.of("transition_active", "true")));

        // Key case is ignored, and a null player reads the shared values.
        assertEquals("30", snapshot.lookup(null, "Duration_Seconds"));
        // An unknown key or a null key gives null, which leaves the placeholder unfilled.
        assertNull(snapshot.lookup(alex, "other"));
        assertNull(snapshot.lookup(alex, null));
        assertEquals("true", snapshot.lookup(alex, "transition_active"));
        // A player with no own entry falls back to the shared value.
        assertEquals("false", snapshot.lookup(UUID.randomUUID(), "transition_active"));

        snapshot.replace(Map.of(), Map.of());
        // After replacing with empty maps, keys named at construction answer an empty string
        // rather than null.
        assertEquals(List.of("", ""), List.of(snapshot.lookup(alex, "duration_seconds"),
                snapshot.lookup(null, "transition_active")));
    }
}
