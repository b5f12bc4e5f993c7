/*
 * Drives DreamCycles through the console to check timing and effects. A 30-second cycle from 13000
 * takes 600 ticks after the deferred entry tick, counts down each second on the action bar, sends
 * two distinct dreams and one greeting, sets spawn and clears the weather. Other cases cover a
 * near or frozen morning, disabled messages and the world filter. They also cover the cycle ending
 * when the last sleeper rises, when the time is changed from outside, when the world unloads and
 * when its final time change is cancelled.
 */
package com.fenrorel.sleep.sleep;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenrorel.sleep.ConsoleTest;

import java.util.List;
import java.util.stream.IntStream;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.world.ClockTimeSkipEvent.SkipReason;
import org.bukkit.event.world.TimeSkipEvent;
import org.junit.jupiter.api.Test;

class DreamCycleTest extends ConsoleTest {

    private List<String> linesStartingWith(String prefix) {
        return output().stream().filter(line -> line.startsWith(prefix)).toList();
    }

    @Test
    void cycleMovesTheNightToMorningOverTheDurationWithCountdownDreamsAndMorning() {
        // After 600 ticks time is still short of morning because entry waits one tick; the next
        // tick lands exactly on 24000.
        run("enable DratariaSleep", "join Alex", "time set 13000", "weather storm", "sleep Alex", "tick 600");
        assertTrue(fullTime("world") < 24_000L);
        assertEquals(0, count(MORNING));

        run("tick 1");
        assertEquals(24_000L, fullTime("world"));
        // 31 lines, from 30 down to 0 inclusive, one per second.
        assertEquals(IntStream.iterate(30, second -> second >= 0, second -> second - 1)
                        .mapToObj(second -> "[Alex action bar] DreamCycle • Dawn in " + second + "s").toList(),
                linesStartingWith("[Alex action bar]"));
        List<String> dreams = linesStartingWith("[Alex] ").stream().filter(line -> !line.equals(MORNING)).toList();
        // Two dreams fit in the 30 seconds, and consecutive dreams differ.
        assertEquals(2, dreams.size());
        assertNotEquals(dreams.get(0), dreams.get(1));
        assertEquals(1, count(MORNING));
        assertEquals(1, count("Alex woke up (spawn set: true)"));
        assertFalse(console.server.world("world").storm || console.server.world("world").thundering);
    }

    @Test
    void cycleIsBoundedByTheDistanceToMorningUnlessTimeDoesNotAdvance() {
        // Both worlds start 300 ticks before morning, but world b's time is frozen by the game
        // rule.
        run("enable DratariaSleep", "join Alex a", "join Bea b", "gamerule advance_time false b");
        for (String world : List.of("a", "b")) {
            run("weather storm " + world, "time set 23700 " + world);
        }
        run("sleep Alex", "sleep Bea", "tick 300");
        // World a reaches morning within 300 ticks, so its cycle is bounded by the distance rather
        // than the 600-tick duration.
        assertEquals(24_000L, fullTime("a"));
        assertEquals(1, count(MORNING));
        // World b's frozen time does not bound its cycle, which needs the full 600 ticks plus the
        // entry tick, 601 in all.
        assertTrue(fullTime("b") < 24_000L);

        run("tick 301");
        assertEquals(24_000L, fullTime("b"));
        assertEquals(1, count("[Bea] The sun rises. Good morning!"));
    }

    @Test
    void cycleRunsSilentlyWhenMessagesAreDisabled() throws Exception {
        config("messages:\n  enabled: false\n");
        run("enable DratariaSleep", "join Alex", "time set 13000", "sleep Alex", "tick 601");

        assertEquals(24_000L, fullTime("world"));
        // With messages off, neither action bar nor chat lines reach Alex, yet the cycle completes
        // and sets spawn.
        assertEquals(List.of(), linesStartingWith("[Alex"));
        assertEquals(1, count("Alex woke up (spawn set: true)"));
    }

    @Test
    void lastSleeperGettingUpEndsTheCycle() {
        // Alex rises at tick 100, and the deferred re-check a tick later ends the cycle.
        run("enable DratariaSleep", "join Alex", "time set 13000", "sleep Alex", "tick 100", "wake Alex", "tick 1");
        output().clear();
        long before = fullTime("world");

        run("tick 100");
        // Afterwards time moves only one per tick, and nothing more is shown.
        assertEquals(before + 100, fullTime("world"));
        assertEquals(List.of(), linesStartingWith("[Alex"));
    }

    @Test
    void nightSkipIsBlockedAndOutsideTimeChangeEndsTheCycle() {
        run("enable DratariaSleep", "join Alex", "time set 13000", "sleep Alex", "tick 150");
        assertTrue(console.server.player("Alex").isSleeping());
        assertTrue(fullTime("world") < 24_000L);

        // Setting the time mid-cycle counts as an outside change: Alex is woken without spawn and
        // the cycle stops.
        run("time set 1000");
        assertEquals(1, count("Alex woke up (spawn set: false)"));
        output().clear();
        run("tick 600");
        assertEquals(List.of(), linesStartingWith("[Alex"));
        // From a night time below 24000 the next 1000 is 25000, and 600 normal ticks give 25600.
        assertEquals(24_000L + 1000 + 600, fullTime("world"));
    }

    @Test
    void worldUnloadEndsItsCycle() {
        run("enable DratariaSleep", "join Alex", "time set 13000", "sleep Alex", "tick 50", "unload world");
        // Unloading the world wakes Alex without setting spawn.
        assertEquals(1, count("Alex woke up (spawn set: false)"));
    }

    @Test
    void worldFilterDecidesWhereCyclesStart() throws Exception {
        config("worlds:\n  mode: WHITELIST\n  list: [Dream]\n");
        // The whitelist names Dream, which matches world dream regardless of case; in 21 ticks Bea
        // gets the 30s and 29s lines, Alex nothing.
        run("enable DratariaSleep", "join Alex", "join Bea dream", "time set 13000", "time set 13000 dream",
                "sleep Alex", "sleep Bea", "tick 21");
        assertEquals(List.of(), linesStartingWith("[Alex"));
        assertEquals(2, linesStartingWith("[Bea action bar]").size());

        config("worlds:\n  mode: BLACKLIST\n  list: [Dream]\n");
        // Alex must rise and lie down again for his entry to be checked; Bea stays at two lines
        // since the reload ended her cycle and dream is now blacklisted.
        run("dratariasleep reload", "wake Alex", "sleep Alex", "sleep Bea", "tick 21");
        assertEquals(2, linesStartingWith("[Alex action bar]").size());
        assertEquals(2, linesStartingWith("[Bea action bar]").size());
    }

    @Test
    void cycleWhoseLastTimeChangeIsCancelledEndsCancelled() {
        run("enable DratariaSleep", "join Alex", "time set 13000", "sleep Alex");
        // Cancels only plugin-driven skips that would land exactly on a multiple of 24000, that is
        // the final step to morning.
        console.server.registerEvents(new Listener() {
            @EventHandler
            public void onTimeSkip(TimeSkipEvent event) {
                long reached = event.getWorld().getFullTime() + event.getSkipAmount();
                event.setCancelled(event.getSkipReason() == SkipReason.CUSTOM && reached % 24_000L == 0L);
            }
        }, console.server.getPlugin("DratariaSleep"));
        // 700 ticks exceed the 601 the cycle needs, so the refused final step has been tried.
        run("tick 700");

        // The cycle ends as cancelled: one warning, no greeting, and Alex woken without spawn.
        assertEquals(1, count("[WARNING] [DratariaSleep] DreamCycle could not reach morning in 'world'."
                + " Another plugin may have cancelled the time change."));
        assertEquals(0, count(MORNING));
        assertEquals(1, count("Alex woke up (spawn set: false)"));
    }
}
