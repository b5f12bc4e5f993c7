/*
 * Holds the mutable state of one world's dream cycle: fixed start time, target time and step
 * total, plus a step counter, the last dream message index, the lifecycle state and the scheduler
 * task. The manager updates it from its tick task and reads the fixed values to interpolate time
 * and compute countdowns.
 */
package com.fenrorel.sleep.sleep;

import java.util.UUID;

import org.bukkit.scheduler.BukkitTask;

public final class DreamCycleSession {

    private final UUID worldId;
    private final long startFullTime;
    private final long targetFullTime;
    private final int totalSteps;

    private int currentStep;
    /**
     * -1 means no dream message has been sent yet, so the selector may pick any entry.
     */
    private int lastDreamMessageIndex = -1;
    private DreamCycleState state = DreamCycleState.RUNNING;
    private BukkitTask task;

    public DreamCycleSession(
            UUID worldId,
            long startFullTime,
            long targetFullTime,
            int totalSteps
    ) {
        this.worldId = worldId;
        this.startFullTime = startFullTime;
        this.targetFullTime = targetFullTime;
        this.totalSteps = totalSteps;
    }

    public UUID worldId() {
        return worldId;
    }

    public long startFullTime() {
        return startFullTime;
    }

    public long targetFullTime() {
        return targetFullTime;
    }

    public int totalSteps() {
        return totalSteps;
    }

    public int currentStep() {
        return currentStep;
    }

    /**
     * Increments before returning, so the first call returns 1 and call n returns n.
     */
    public int advanceStep() {
        currentStep++;
        return currentStep;
    }

    public int lastDreamMessageIndex() {
        return lastDreamMessageIndex;
    }

    public void lastDreamMessageIndex(int index) {
        this.lastDreamMessageIndex = index;
    }

    public DreamCycleState state() {
        return state;
    }

    public void state(DreamCycleState state) {
        this.state = state;
    }

    public void task(BukkitTask task) {
        this.task = task;
    }

    public void cancelTask() {
        // Does nothing when no task was attached yet or when the task is already cancelled, so
        // completion and cancellation can both call it.
        if (task != null && !task.isCancelled()) {
            task.cancel();
        }
    }
}
