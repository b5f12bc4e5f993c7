/*
 * Checks how config.yml edits take effect through the console. A reload ends running DreamCycles
 * and applies the new values. An unparsable file keeps the old settings and cycles on reload, but
 * fails the enable when it is there at start. Invalid values fall back with one warning each.
 */
package com.fenrorel.sleep.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenrorel.sleep.ConsoleTest;

import java.util.List;

import org.junit.jupiter.api.Test;

class ConfigReloadTest extends ConsoleTest {

    /**
     * An unclosed flow sequence, which the YAML parser rejects, so loading throws the
     * IllegalStateException the assertions expect.
     */
    private static final String BROKEN = "sleep: [unclosed\n";

    @Test
    void reloadCancelsRunningCyclesAndAppliesTheEditedFile() throws Exception {
        // Alex sleeps from 13000 and 50 ticks pass, so a cycle is running when the file changes.
        run("enable PlaceholderAPI", "enable DratariaSleep", "join Alex", "time set 13000", "sleep Alex", "tick 50");
        config("sleep:\n  duration-seconds: 10\nmessages:\n  morning: ['<gold>Rise!</gold>']\n");
        run("dratariasleep reload");
        // The running cycle ends by waking Alex without setting spawn, before the success reply.
        assertEquals(List.of("Alex woke up (spawn set: false)", "[CONSOLE] DratariaSleep configuration reloaded."),
                output().subList(output().size() - 2, output().size()));

        // 201 ticks are the 10-second cycle's 200 ticks plus the deferred entry tick, so the new
        // cycle completes within this run.
        run("sleep Alex", "tick 201", "papi Alex %dratariasleep_duration_seconds%");
        assertEquals(1, count("[Alex action bar] DreamCycle • Dawn in 10s"));
        assertEquals(1, count("[Alex] Rise!"));
        // The edited morning list replaces the default greeting.
        assertEquals(0, count(MORNING));
        assertEquals("10", output().get(output().size() - 1));
    }

    @Test
    void brokenFileOnReloadKeepsTheOldSettingsAndRunningCycles() throws Exception {
        run("enable DratariaSleep", "join Alex", "time set 13000", "sleep Alex", "tick 50");
        config(BROKEN);
        run("dratariasleep reload");
        assertEquals("[CONSOLE] DratariaSleep reload failed; the previous settings stay active."
                + " See the console for the cause.", output().get(output().size() - 1));
        // The logged exception sits on the warning line just before the failure reply.
        assertTrue(output().get(output().size() - 2).startsWith(
                "[WARNING] [DratariaSleep] Could not reload config.yml. | java.lang.IllegalStateException"));

        // 50 plus 551 make the 601 ticks a 30-second cycle needs, so the cycle started before the
        // failed reload still completes and sets Alex's spawn.
        run("tick 551");
        assertEquals(1, count(MORNING));
        assertEquals(1, count("Alex woke up (spawn set: true)"));
    }

    @Test
    void brokenFileAtStartFailsTheEnable() throws Exception {
        // The file is broken before the first enable, so there are no earlier settings to keep.
        config(BROKEN);
        run("enable DratariaSleep", "dratariasleep reload");

        assertFalse(console.server.isPluginEnabled("DratariaSleep"));
        assertTrue(output().get(0).startsWith("[SEVERE] [DratariaSleep] Error occurred while enabling DratariaSleep"
                + " | java.lang.IllegalStateException: Could not parse DratariaSleep config.yml."));
        // With the enable failed, the command is not known.
        assertEquals(List.of("Unknown command: dratariasleep"), output().subList(1, output().size()));
    }

    @Test
    void invalidValuesFallBackWithWarningsAndOmittedKeysUseTheBundledOnes() throws Exception {
        // Each value is the wrong type or out of range: a word for a number, a quoted string for a
        // boolean, a negative interval, a number and a blank string among the dreams, and a scalar
        // for a list; the world mode and name carry padding and odd case.
        config("""
                sleep:
                  duration-seconds: ten
                messages:
                  enabled: "yes"
                  dream-interval-seconds: -5
                  dreams: [5, "  ", " Hi "]
                  morning: single
                worlds:
                  mode: " Whitelist "
                  list: [" WORLD "]
                """);
        run("enable DratariaSleep", "join Alex", "weather storm", "time set 13000", "sleep Alex", "tick 601");
        String prefix = "[WARNING] [DratariaSleep] ";
        for (String warning : List.of(
                "Invalid value for 'sleep.duration-seconds'. Expected a whole number. Using 30.",
                "Invalid value for 'messages.dream-interval-seconds': -5. Using 10.",
                "Invalid value for 'messages.enabled'. Expected true or false. Using true.",
                "Ignored 1 non-string entry in 'messages.dreams'.",
                "Ignored 1 blank entry in 'messages.dreams'.",
                "Invalid value for 'messages.morning'. Expected a YAML list. Using an empty list.")) {
            // The warning is the failure message, so a failed assertion names it.
            assertEquals(1, count(prefix + warning), warning);
        }
        // The countdown uses the fallback of 30s, and a cycle runs at all only because the
        // trimmed, case-folded whitelist matches world.
        assertEquals(1, count("[Alex action bar] DreamCycle • Dawn in 30s"));
        // Only the trimmed Hi remains among the dreams, and at the fallback interval of 10 seconds
        // it is shown twice in 30 seconds.
        assertEquals(2, count("[Alex] Hi"));
        assertEquals(0, count(MORNING));
        assertFalse(console.server.world("world").storm);

        // The unknown mode falls back to BLACKLIST with world listed, so the second sleep starts
        // no cycle and the 30s line stays at one.
        config("worlds:\n  mode: sideways\n  list: [world]\n");
        run("dratariasleep reload", "time set 13000", "sleep Alex", "tick 21");
        assertEquals(1, count(prefix + "Invalid value for 'worlds.mode': 'sideways'. Using BLACKLIST."));
        assertEquals(1, count("[Alex action bar] DreamCycle • Dawn in 30s"));
    }
}
