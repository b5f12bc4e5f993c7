/*
 * Picks a random list index that differs from the previous one whenever the list has more than one
 * entry.
 */
package com.fenrorel.sleep.message;

import java.util.Objects;
import java.util.random.RandomGenerator;

public final class MessageSelector {

    private MessageSelector() {
    }

    public static int nextIndex(
            int size,
            int previousIndex,
            RandomGenerator random
    ) {
        Objects.requireNonNull(random, "random");
        if (size <= 0) {
            return -1;
        }
        if (size == 1) {
            return 0;
        }
        if (previousIndex < 0 || previousIndex >= size) {
            return random.nextInt(size);
        }
        // Draws among size - 1 slots and shifts any draw at or above previousIndex up by one: with
        // size 4 and previous 1, draws 0, 1 and 2 become 0, 2 and 3.
        int selected = random.nextInt(size - 1);
        return selected >= previousIndex ? selected + 1 : selected;
    }
}
