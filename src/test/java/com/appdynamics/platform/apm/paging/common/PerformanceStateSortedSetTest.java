/*
 * Adds NORMAL ids 1–3 and UNKNOWN ids 11–13 to a PerformanceStateSortedSet, then checks that
 * re-adding an existing pair returns false and that the sorted list puts the UNKNOWN ids before
 * the NORMAL ones, ascending within each state.
 */
package com.appdynamics.platform.apm.paging.common;

import com.fenvetra.ee.controller.api.constants.PerformanceState;

import java.util.Arrays;

import org.testng.Assert;
import org.testng.annotations.Test;

public class PerformanceStateSortedSetTest {

    @Test
    public void testSameStateAddedTwiceIsKeptOnce() {
        PerformanceStateSortedSet<String> set = new PerformanceStateSortedSet<>(true);
        for (long id = 1; id <= 3; id++) {
            set.add(id, PerformanceState.NORMAL);
            set.add(id + 10, PerformanceState.UNKNOWN);
        }

        // Each of these pairs was already added in the loop, so add reports false and the set
        // keeps one entry.
        Assert.assertFalse(set.add(1, PerformanceState.NORMAL));
        Assert.assertFalse(set.add(11, PerformanceState.UNKNOWN));
        // The expected order is 11, 12, 13 then 1, 2, 3, so six entries show that the duplicates
        // were not stored twice.
        Assert.assertEquals(set.returnSortedList(), Arrays.asList(11L, 12L, 13L, 1L, 2L, 3L));
    }
}
