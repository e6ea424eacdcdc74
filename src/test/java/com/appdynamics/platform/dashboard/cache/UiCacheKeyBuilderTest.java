/*
 * Builds two BEFORE_TIME ranges that share an end date and differ only in their numeric argument,
 * and checks that UiCacheKeyBuilder gives them distinct keys.
 */
package com.appdynamics.platform.dashboard.cache;

import static org.testng.Assert.assertNotEquals;

import com.fenvetra.ee.controller.api.constants.TimeRangeSpecifierType;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;

import java.util.Date;

import org.testng.annotations.Test;

/**
 * Ranges that cover different time windows get different cache keys.
 */
public class UiCacheKeyBuilderTest {

    @Test
    public void lastHourAndLastDayBeforeTheSameEndTimeGetDifferentKeys() throws Exception {
        // A fixed end date leaves 60 versus 1440 as the only difference, so any difference in the
        // keys must come from that value.
        Date end = new Date(1_600_000_000_000L);
        UiCacheKeyBuilder builder = new UiCacheKeyBuilder();

        // If the builder keyed only on type and end date, both keys would match and this assertion
        // would fail.
        assertNotEquals(builder.buildCacheKey(new TimeRangeSpecifier(TimeRangeSpecifierType.BEFORE_TIME, 60, null, end)),
                builder.buildCacheKey(new TimeRangeSpecifier(TimeRangeSpecifierType.BEFORE_TIME, 1440, null, end)));
    }
}
