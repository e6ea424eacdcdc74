/*
 * Opens an on-demand snapshot window under a fixed clock, moves the clock far past the window's
 * end, and checks that the remaining minutes come back negative.
 */
package com.fenvetra.ee.controller.entity;

import static org.testng.Assert.assertEquals;

import com.fenvetra.ee.util.clock.ClockUtils;

import org.testng.annotations.AfterMethod;
import org.testng.annotations.Test;

/**
 * An on-demand snapshot window that ended 30 days ago reads back with 30 days of negative
 * remaining minutes.
 */
public class BusinessTransactionConfigurationEntityTest {

    @AfterMethod
    public void clearClock() {
        // Clears the fixed time so later tests see the real clock.
        ClockUtils.clearCurrentTime();
    }

    @Test
    public void remainingMinutesOfAWindowEndedLongAgoAreNegative() throws Exception {
        long start = 1_600_000_000_000L;
        ClockUtils.setCurrentTime(start);
        BusinessTransactionConfigurationEntity entity = new BusinessTransactionConfigurationEntity();
        entity.setOnDemandSnapshotCollection(10, 1);

        // Moves the clock 10 + 43,200 = 43,210 minutes, or 2,592,600,000 ms, past start. 30L makes
        // the product a long, because it is beyond the int range. After the 10-minute window,
        // -43,200 minutes remain.
        ClockUtils.setCurrentTime(start + (10 + 30L * 24 * 60) * 60000);

        assertEquals(entity.getSnapshotCollectionPolicy().getOnDemandSnapshotCollectionRemainingDurationInMinutes(),
                -30 * 24 * 60);
    }
}
