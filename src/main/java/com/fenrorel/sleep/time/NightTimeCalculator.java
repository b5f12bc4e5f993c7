/*
 * Static helpers that move a long-valued clock with a 24000-tick day forward to the next morning
 * in steps. nextMorningFullTime finds the target, boundedStepCount turns the gap, capped at a
 * maximum, into a step count, and interpolate gives the clock value at each step.
 */
package com.fenrorel.sleep.time;

public final class NightTimeCalculator {
    public static final long DAY_LENGTH = 24_000L;

    private NightTimeCalculator() {
    }

    public static long normalize(long fullTime) {
        // floorMod keeps the result in 0..23999 even for negative times, so -1 gives 23999.
        return Math.floorMod(fullTime, DAY_LENGTH);
    }

    public static long nextMorningFullTime(long fullTime) {
        long timeOfDay = normalize(fullTime);
        // A time already at morning is its own target, not a full day later.
        if (timeOfDay == 0L) {
            return fullTime;
        }
        // For example, 13000 plus (24000 - 13000) gives 24000.
        return fullTime + (DAY_LENGTH - timeOfDay);
    }

    public static int stepCount(long durationTicks, long stepTicks) {
        if (durationTicks <= 0L) {
            throw new IllegalArgumentException("durationTicks must be greater than zero");
        }
        if (stepTicks <= 0L) {
            throw new IllegalArgumentException("stepTicks must be greater than zero");
        }

        // Ceiling division: number of steps needed to cover the whole duration.
        long steps = 1L + ((durationTicks - 1L) / stepTicks);
        // For example, duration 100 with step 30 gives 1 + 99/30 = 4 steps.
        if (steps > Integer.MAX_VALUE) {
            throw new IllegalArgumentException("calculated step count exceeds supported range");
        }
        return (int) steps;
    }

    public static int boundedStepCount(long start, long target, long maximumDurationTicks, long stepTicks) {
        if (target < start) {
            throw new IllegalArgumentException("target must not be earlier than start");
        }
        if (maximumDurationTicks <= 0L) {
            throw new IllegalArgumentException("maximumDurationTicks must be greater than zero");
        }

        long ticksUntilTarget = target - start;
        // A zero gap is raised to 1 so stepCount still yields one step.
        long effectiveDurationTicks = Math.min(maximumDurationTicks, Math.max(1L, ticksUntilTarget));
        return stepCount(effectiveDurationTicks, stepTicks);
    }

    public static long interpolate(long start, long target, int step, int totalSteps) {
        if (totalSteps <= 0) {
            throw new IllegalArgumentException("totalSteps must be greater than zero");
        }
        if (target < start) {
            throw new IllegalArgumentException("target must not be earlier than start");
        }
        if (step <= 0) {
            return start;
        }
        if (step >= totalSteps) {
            return target;
        }

        long distance = target - start;
        // For example, start 0, target 10, step 1 of 3 gives round(3.33) = 3.
        return start + Math.round(distance * ((double) step / totalSteps));
    }
}
