/*
 * A session stays RUNNING until it becomes CANCELLED or COMPLETED.
 */
package com.fenrorel.sleep.sleep;

public enum DreamCycleState {
    RUNNING,
    CANCELLED,
    COMPLETED
}
