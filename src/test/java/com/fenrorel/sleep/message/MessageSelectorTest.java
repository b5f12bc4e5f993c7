/*
 * Checks MessageSelector.nextIndex, which draws a random index for a list of the given size, never
 * the previous one. An empty list gives -1, and a one-entry list repeats 0.
 */
package com.fenrorel.sleep.message;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.util.List;
import java.util.SplittableRandom;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

class MessageSelectorTest {

    @Test
    void neverRepeatsThePreviousIndex() {
        SplittableRandom random = new SplittableRandom(7L);
        assertEquals(-1, MessageSelector.nextIndex(0, -1, random));
        assertEquals(0, MessageSelector.nextIndex(1, 0, random));

        TreeSet<Integer> picked = new TreeSet<>();
        TreeSet<Integer> pickedWithoutPrevious = new TreeSet<>();
        // Over 200 seeded draws from four entries, a previous index of 2 is never drawn, while the
        // out-of-range 9 leaves all four reachable.
        for (int draw = 0; draw < 200; draw++) {
            int index = MessageSelector.nextIndex(4, 2, random);
            assertNotEquals(2, index);
            picked.add(index);
            pickedWithoutPrevious.add(MessageSelector.nextIndex(4, 9, random));
        }
        assertEquals(new TreeSet<>(List.of(0, 1, 3)), picked);
        assertEquals(new TreeSet<>(List.of(0, 1, 2, 3)), pickedWithoutPrevious);
    }
}
