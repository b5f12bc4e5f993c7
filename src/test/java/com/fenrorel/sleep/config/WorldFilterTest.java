/*
 * Checks WorldFilter's name handling. Configured names are trimmed and lower-cased with null and
 * blank entries dropped, and queried names are folded the same way. A blacklist then allows
 * anything unlisted, and a whitelist allows only listed names.
 */
package com.fenrorel.sleep.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class WorldFilterTest {

    @Test
    void blacklistSkipsListedWorldsWithNamesTrimmedAndCaseFolded() {
        WorldFilter filter = new WorldFilter(WorldFilter.Mode.BLACKLIST, Arrays.asList(" World ", null, "  "));
        assertEquals(Set.of("world"), filter.worldNames());
        assertFalse(filter.isEnabled("WORLD"));
        assertTrue(filter.isEnabled("nether"));
        // A blank or null name is never listed, so the blacklist allows it.
        assertTrue(filter.isEnabled(" "));
        assertTrue(filter.isEnabled(null));
    }

    @Test
    void whitelistAllowsOnlyListedWorlds() {
        WorldFilter filter = new WorldFilter(WorldFilter.Mode.WHITELIST, List.of("Dream"));
        assertTrue(filter.isEnabled(" dream "));
        assertFalse(filter.isEnabled("world"));
        // A whitelist refuses null, and an empty whitelist refuses every world.
        assertFalse(filter.isEnabled(null));
        assertFalse(new WorldFilter(WorldFilter.Mode.WHITELIST, List.of()).isEnabled("world"));
    }
}
