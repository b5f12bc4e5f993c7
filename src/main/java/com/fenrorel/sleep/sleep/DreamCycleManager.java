/*
 * Runs one session per world that moves time toward the next morning while someone sleeps.
 * handleBedEntry starts a session. A scheduler task then calls tickSafely every tick, and tick
 * interpolates the time, sends a countdown each second and sends dream messages at the configured
 * interval. A session is cancelled when nobody sleeps, when its world is gone or when a tick
 * throws. complete forces the target time, may clear the weather, sends the morning message and
 * wakes the players. Sessions are keyed by world UUID. internalTimeChanges marks a world during
 * this class's own setTime calls, which isInternalTimeChange exposes.
 */
package com.fenrorel.sleep.sleep;

import com.fenrorel.sleep.config.SleepSettings;
import com.fenrorel.sleep.message.MessageService;
import com.fenrorel.sleep.time.NightTimeCalculator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.GameRules;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

public final class DreamCycleManager {

    /**
     * One tick per step, so the step count equals the cycle length in ticks.
     */
    private static final long STEP_TICKS = 1L;
    private static final long TICKS_PER_SECOND = 20L;

    private final JavaPlugin plugin;
    private final MessageService messages;

    private final Map<UUID, DreamCycleSession> sessions =
            new HashMap<>();

    /**
     * Non-empty only while a setTimeInternally call is running.
     */
    private final Set<UUID> internalTimeChanges =
            new HashSet<>();

    /**
     * Read at start for the duration, on each tick for the dream interval and at completion for
     * weather, so updateSettings affects a running session only through the last two.
     */
    private SleepSettings settings;

    public DreamCycleManager(
            JavaPlugin plugin,
            SleepSettings settings,
            MessageService messages
    ) {
        this.plugin = plugin;
        this.settings = settings;
        this.messages = messages;
    }

    public void updateSettings(SleepSettings settings) {
        this.settings = settings;
    }

    public boolean isActive(World world) {
        return sessions.containsKey(world.getUID());
    }

    public boolean isInternalTimeChange(World world) {
        return internalTimeChanges.contains(world.getUID());
    }

    /**
     * Starts a session only if the player is already sleeping in an enabled world with no session
     * yet. Later sleepers join the existing one.
     */
    public void handleBedEntry(Player player) {
        World world = player.getWorld();
        if (!player.isSleeping()
                || !settings.worldFilter().isEnabled(world.getName())) {
            return;
        }
        if (isActive(world)) {
            return;
        }
        start(world);
    }

    /**
     * Cancels once the last sleeper in the world is gone.
     */
    public void reevaluate(World world) {
        if (isActive(world) && !hasSleepingPlayer(world)) {
            cancel(world.getUID());
        }
    }

    public void cancel(World world) {
        cancel(world.getUID());
    }

    public void cancelAll() {
        // Iterates over a copy because cancel removes entries from sessions during the loop.
        for (UUID worldId : new ArrayList<>(sessions.keySet())) {
            cancel(worldId);
        }
    }

    private void start(World world) {
        long startFullTime = world.getFullTime();
        long targetFullTime =
                NightTimeCalculator.nextMorningFullTime(startFullTime);

        long maximumDurationTicks =
                settings.durationSeconds() * TICKS_PER_SECOND;

        int calculatedSteps;
        // When the ADVANCE_TIME rule is explicitly false, the step count uses only the duration.
        // Otherwise, including a null rule value, it also uses the start and target times.
        Boolean advanceTime = world.getGameRuleValue(
                GameRules.ADVANCE_TIME
        );
        try {
            calculatedSteps =
                    Boolean.FALSE.equals(advanceTime)
                            ? NightTimeCalculator.stepCount(
                            maximumDurationTicks,
                            STEP_TICKS
                    )
                            : NightTimeCalculator.boundedStepCount(
                            startFullTime,
                            targetFullTime,
                            maximumDurationTicks,
                            STEP_TICKS
                    );
        } catch (IllegalArgumentException exception) {
            // No session or task exists yet at this point, so returning here needs no cleanup.
            plugin.getLogger().warning(
                    "DreamCycle could not start in '"
                            + world.getName()
                            + "': "
                            + exception.getMessage()
            );
            return;
        }

        DreamCycleSession session = new DreamCycleSession(
                world.getUID(),
                startFullTime,
                targetFullTime,
                calculatedSteps
        );
        // The session is stored before the task is scheduled, so the first tick finds it.
        sessions.put(world.getUID(), session);

        // The task first runs one tick after scheduling and then every tick, looking up the
        // session by world UUID.
        BukkitTask task = Bukkit.getScheduler().runTaskTimer(
                plugin,
                () -> tickSafely(world.getUID()),
                STEP_TICKS,
                STEP_TICKS
        );
        session.task(task);

        // Shows the whole cycle up front: 200 steps give 200 ticks, which show as 10s.
        long cycleDurationTicks =
                session.totalSteps() * STEP_TICKS;
        messages.sendCountdown(
                world,
                secondsRemaining(cycleDurationTicks)
        );
    }

    private void tickSafely(UUID worldId) {
        try {
            tick(worldId);
        } catch (RuntimeException exception) {
            plugin.getLogger().log(
                    Level.SEVERE,
                    "DreamCycle failed unexpectedly in world "
                            + worldId
                            + ". The session was cancelled safely.",
                    exception
            );
            cancel(worldId);
        }
    }

    private void tick(UUID worldId) {
        DreamCycleSession session = sessions.get(worldId);
        // Skips ticks that still run after the session was finished or cancelled.
        if (session == null
                || session.state() != DreamCycleState.RUNNING) {
            return;
        }

        World world = Bukkit.getWorld(worldId);
        if (world == null) {
            cancel(worldId);
            return;
        }

        if (!hasSleepingPlayer(world)) {
            cancel(worldId);
            return;
        }

        // If time already reached the target by other means, the countdown shows 0 and the session
        // finishes early.
        if (world.getFullTime() >= session.targetFullTime()) {
            messages.sendCountdown(world, 0);
            complete(world, session);
            return;
        }

        // The first tick gets step 1.
        int step = session.advanceStep();
        long desiredFullTime = NightTimeCalculator.interpolate(
                session.startFullTime(),
                session.targetFullTime(),
                step,
                session.totalSteps()
        );

        // Time only moves forward: if the world is already past the interpolated value, it is left
        // alone.
        if (desiredFullTime > world.getFullTime()) {
            setTimeInternally(
                    world,
                    NightTimeCalculator.normalize(desiredFullTime)
            );
        }

        // With 200 total steps at step 20, elapsed is 20 and remaining is 180 ticks.
        long totalDurationTicks =
                session.totalSteps() * STEP_TICKS;
        long elapsedTicks = Math.min(
                totalDurationTicks,
                step * STEP_TICKS
        );
        long remainingTicks = Math.max(
                0L,
                totalDurationTicks - elapsedTicks
        );

        // The countdown is sent once per 20 elapsed ticks and on the final step: step 20 sends 9s,
        // and steps 21 to 39 send nothing.
        if (elapsedTicks % TICKS_PER_SECOND == 0L
                || step >= session.totalSteps()) {
            messages.sendCountdown(
                    world,
                    secondsRemaining(remainingTicks)
            );
        }

        // With an interval of 5 seconds, dream messages go out at elapsed 100, 200 and so on,
        // never on the final step, where remaining is 0.
        long dreamIntervalTicks =
                settings.dreamIntervalSeconds() * TICKS_PER_SECOND;
        if (remainingTicks > 0L
                && elapsedTicks > 0L
                && elapsedTicks % dreamIntervalTicks == 0L) {
            // The returned index is stored so the next dream message differs from this one.
            session.lastDreamMessageIndex(
                    messages.sendDreamMessage(
                            world,
                            session.lastDreamMessageIndex()
                    )
            );
        }

        // The final step completes even if time is short of the target, and complete then forces
        // it.
        if (step >= session.totalSteps()) {
            complete(world, session);
        }
    }

    private void complete(
            World world,
            DreamCycleSession session
    ) {
        try {
            // Sets the exact target if interpolation or rounding left time short of it.
            if (world.getFullTime() < session.targetFullTime()) {
                setTimeInternally(
                        world,
                        NightTimeCalculator.normalize(
                                session.targetFullTime()
                        )
                );
            }

            // Time is read again because the set may not have taken effect, and in that case the
            // session ends as cancelled.
            if (world.getFullTime() < session.targetFullTime()) {
                session.state(DreamCycleState.CANCELLED);
                plugin.getLogger().warning(
                        "DreamCycle could not reach morning in '"
                                + world.getName()
                                + "'. Another plugin may have cancelled"
                                + " the time change."
                );
                return;
            }

            session.state(DreamCycleState.COMPLETED);

            if (settings.clearWeatherAfterSleep()) {
                world.setStorm(false);
                world.setThundering(false);
            }

            messages.sendMorningMessage(world);
        } finally {
            // This runs even if weather or messaging throws. Spawn points are set only on success,
            // then the task is stopped and the session is removed.
            wakeSleepingPlayers(
                    world,
                    session.state() == DreamCycleState.COMPLETED
            );
            session.cancelTask();
            sessions.remove(session.worldId());
        }
    }

    private void setTimeInternally(
            World world,
            long time
    ) {
        UUID worldId = world.getUID();
        // The flag is set only around setTime, so code reached during that call can tell the
        // change came from here. finally clears it even if setTime throws.
        internalTimeChanges.add(worldId);
        try {
            world.setTime(time);
        } finally {
            internalTimeChanges.remove(worldId);
        }
    }

    private void cancel(UUID worldId) {
        // Removing the session first means a repeated cancel returns here, and handlers reacting
        // to the wakeups see no active session.
        DreamCycleSession session = sessions.remove(worldId);
        if (session == null) {
            return;
        }

        session.state(DreamCycleState.CANCELLED);
        session.cancelTask();

        World world = Bukkit.getWorld(worldId);
        if (world != null) {
            wakeSleepingPlayers(world, false);
        }
    }

    private void wakeSleepingPlayers(
            World world,
            boolean setSpawnLocation
    ) {
        for (Player player : world.getPlayers()) {
            if (!player.isSleeping()) {
                continue;
            }
            try {
                // The argument decides whether the bed becomes the player's spawn point.
                player.wakeup(setSpawnLocation);
            } catch (RuntimeException exception) {
                plugin.getLogger().log(
                        Level.WARNING,
                        "Could not wake sleeping player '"
                                + player.getName()
                                + "' cleanly.",
                        exception
                );
            }
        }
    }

    private boolean hasSleepingPlayer(World world) {
        for (Player player : world.getPlayers()) {
            if (player.isSleeping()) {
                return true;
            }
        }
        return false;
    }

    private int secondsRemaining(long ticks) {
        // Rounds up, so 21 ticks give (21 + 19) / 20 = 2 seconds, 20 ticks give 1, and 0 or
        // negative ticks give 0.
        long safeTicks = Math.max(0L, ticks);
        long roundedUp =
                (safeTicks + TICKS_PER_SECOND - 1L)
                        / TICKS_PER_SECOND;
        return (int) roundedUp;
    }
}
