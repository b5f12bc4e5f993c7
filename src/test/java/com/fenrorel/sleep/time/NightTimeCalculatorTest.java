/*
 * Pins NightTimeCalculator's arithmetic on a 24000-tick day. normalize wraps into one day, and
 * nextMorningFullTime rounds up to a multiple of 24000, keeping a time already on one. stepCount
 * and boundedStepCount size a cycle in steps, and interpolate places a step between two times with
 * rounding. Each rejects bad spans with IllegalArgumentException.
 */
package com.fenrorel.sleep.time;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class NightTimeCalculatorTest {

    @Test
    void normalizesAndFindsTheNextMorning() {
        assertEquals(23_999L, NightTimeCalculator.normalize(-1L));
        assertEquals(48_000L, NightTimeCalculator.nextMorningFullTime(48_000L));
        assertEquals(48_000L, NightTimeCalculator.nextMorningFullTime(47_000L));
        assertEquals(48_000L, NightTimeCalculator.nextMorningFullTime(24_001L));
    }

    @Test
    void countsStepsAndRejectsBadSpans() {
        // 601 ticks at 20 per step give 30.05, rounded up to 31 steps.
        assertEquals(31, NightTimeCalculator.stepCount(601L, 20L));
        // From 13000 morning is 11000 away, more than 600, so 600 steps; from 23900 only 100
        // remain; already at morning, one step is still counted.
        assertEquals(600, NightTimeCalculator.boundedStepCount(13_000L, 24_000L, 600L, 1L));
        assertEquals(100, NightTimeCalculator.boundedStepCount(23_900L, 24_000L, 600L, 1L));
        assertEquals(1, NightTimeCalculator.boundedStepCount(24_000L, 24_000L, 600L, 1L));
        assertThrows(IllegalArgumentException.class, () -> NightTimeCalculator.stepCount(0L, 1L));
        assertThrows(IllegalArgumentException.class, () -> NightTimeCalculator.stepCount(1L, 0L));
        // A span of Long.MAX_VALUE is rejected as well.
        assertThrows(IllegalArgumentException.class, () -> NightTimeCalculator.stepCount(Long.MAX_VALUE, 1L));
        // A start after the end, or a zero duration, is rejected.
        assertThrows(IllegalArgumentException.class,
                () -> NightTimeCalculator.boundedStepCount(2L, 1L, 600L, 1L));
        assertThrows(IllegalArgumentException.class,
                () -> NightTimeCalculator.boundedStepCount(1L, 2L, 0L, 1L));
    }

    @Test
    void interpolatesWithinBoundsAndRounds() {
        assertEquals(1_000L, NightTimeCalculator.interpolate(1_000L, 2_000L, 0, 3));
        // Step 1 of 3 is 1333.33, rounded to 1333, and step 2 is 1666.67, rounded to 1667.
        assertEquals(1_333L, NightTimeCalculator.interpolate(1_000L, 2_000L, 1, 3));
        assertEquals(1_667L, NightTimeCalculator.interpolate(1_000L, 2_000L, 2, 3));
        // A step past the count is clamped to the end time.
        assertEquals(2_000L, NightTimeCalculator.interpolate(1_000L, 2_000L, 4, 3));
        // Zero steps and a start after the end both throw.
        assertThrows(IllegalArgumentException.class, () -> NightTimeCalculator.interpolate(0L, 1L, 1, 0));
        assertThrows(IllegalArgumentException.class, () -> NightTimeCalculator.interpolate(2L, 1L, 1, 1));
    }
}
